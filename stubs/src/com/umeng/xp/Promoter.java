/*
 * Stand-in for the Umeng ad exchange SDK (com.umeng.xp), which is not served. Here: one ad as the
 * exchange service delivers it; this stand-in's service delivers none.
 */
package com.umeng.xp;

public class Promoter {
	public String title;
	public String ad_words;
	/** URL of the small icon. */
	public String icon;
	/** URL of the banner image. */
	public String img;
	/** Where the ad leads. */
	public String url;
	/** 0: icon with texts, otherwise a banner image. */
	public int display_type;
}
