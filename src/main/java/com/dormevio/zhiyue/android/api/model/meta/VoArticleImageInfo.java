package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An image of a topic. No caller reads its properties yet; unknown JSON properties are ignored.
 */
public class VoArticleImageInfo {
	/**
	 * A bind target only; add fields here to have them filled.
	 */
	public VoArticleImageInfo() {
	}
}
