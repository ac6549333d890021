/*
 * A mutable holder of the portal's build settings, filled only through the setters. Unset ints
 * stay 0, so any flag missing from the answer reads as off, and unset strings and the map stay
 * null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.Map;

/**
 * Build settings of the app, sent by the portal at startup. The int flags are 1 for on, 0 for off.
 */
public class BuildParam {
	String name;
	int appType;
	/**
	 * A numeric style code with no range check.
	 */
	int listStyle;
	String theme;
	String intro;
	int userUpload;
	int full;
	int contrib;
	int defaultShare;
	int push;
	int ad;
	String androidAdSlot;
	/**
	 * Unlike the other flags, 1 here turns something off: it hides the cover.
	 */
	int hideCover;
	/**
	 * Free-form key/value settings. The field stays null when none were sent, so readers need a
	 * null check before lookup.
	 */
	Map<String, String> runtime;

	public BuildParam() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public int getListStyle() {
		return listStyle;
	}

	public void setListStyle(int listStyle) {
		this.listStyle = listStyle;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getUserUpload() {
		return userUpload;
	}

	public void setUserUpload(int userUpload) {
		this.userUpload = userUpload;
	}

	public int getFull() {
		return full;
	}

	public void setFull(int full) {
		this.full = full;
	}

	public int getContrib() {
		return contrib;
	}

	public void setContrib(int contrib) {
		this.contrib = contrib;
	}

	public int getDefaultShare() {
		return defaultShare;
	}

	public void setDefaultShare(int defaultShare) {
		this.defaultShare = defaultShare;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public int getAd() {
		return ad;
	}

	public void setAd(int ad) {
		this.ad = ad;
	}

	public String getAndroidAdSlot() {
		return androidAdSlot;
	}

	public void setAndroidAdSlot(String androidAdSlot) {
		this.androidAdSlot = androidAdSlot;
	}

	public int getHideCover() {
		return hideCover;
	}

	public void setHideCover(int hideCover) {
		this.hideCover = hideCover;
	}

	public Map<String, String> getRuntime() {
		return runtime;
	}

	public void setRuntime(Map<String, String> runtime) {
		this.runtime = runtime;
	}
}
