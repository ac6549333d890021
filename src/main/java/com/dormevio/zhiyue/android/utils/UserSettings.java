/*
 * Reads and writes user settings and account values in the app's default SharedPreferences.
 * Settings-screen items share their keys with the preferences XML, so values written on that
 * screen are read back here. The other keys hold build, user, vendor and VIP data as strings or
 * booleans. Getters return a fixed default when a key is absent, and each setter or remove commits
 * at once before returning.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dormevio.zhiyue.android.R;

/**
 * 用户设置，保存在默认SharedPreferences中。设置页各项的key与res/xml/preferences.xml中的key相同，
 * 设置页自己写入的值与这里读到的一致。
 */
public class UserSettings {
	/** 设置页：喜欢时自动分享 */
	private static final String KEY_AUTO_SHARE_LIKE = "sns_auto_share";
	/** 设置页：接收推送 */
	private static final String KEY_RECEIVE_NOTIFICATION = "enable_notification";
	/** 设置页：WIFI下自动加载更多 */
	private static final String KEY_GET_MORE_BY_WIFI = "enable_wifi_auto_download";
	/** 设置页：阅读模式（省流量） */
	private static final String KEY_READ_MODE = "network_saving";
	/** 设置页：文章字体大小 */
	private static final String KEY_ARTICLE_FONT_SIZE = "font_size";
	/** 设置页：屏幕亮度 0-255 */
	private static final String KEY_SCREEN_BRIGHTNESS = "screen_brightness";

	/**
	 * These keys are not on the settings screen; they hold account and build data set by code.
	 */
	private static final String KEY_BUILD_PARAM = "build_param";
	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_VENDOR_INFO = "vendor_info";
	private static final String KEY_VIP = "vip";
	private static final String KEY_VIP_NAME = "vip_name";
	private static final String KEY_VIP_EXPIERED = "vip_expiered";

	/** 阅读模式默认值：有图 */
	private static final String DEFAULT_READ_MODE = "0";
	/**
	 * The default is a string so it matches the type that getScreenBrightness returns.
	 */
	private static final String DEFAULT_SCREEN_BRIGHTNESS = "128";

	private final Context context;
	private final SharedPreferences preferences;

	private UserSettings(Context context) {
		this.context = context;
		// Preferences are fetched once per instance; since getInstance always passes the
		// application context, every instance reads the same preferences.
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 每次按传入Context所属的应用取设置，SharedPreferences由系统缓存
	 */
	public static UserSettings getInstance(Context context) {
		// The application context is kept rather than the caller's, so holding an instance does
		// not keep an activity alive.
		return new UserSettings(context.getApplicationContext());
	}

	private void putString(String key, String value) {
		// commit writes synchronously, so each setter blocks the calling thread until the value is
		// written to disk.
		preferences.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	private void remove(String key) {
		// Removing a key makes its getter fall back to the default, which is null for user and
		// vendor info.
		preferences.edit().remove(key).commit();
	}

	public boolean isAutoShareLike() {
		return preferences.getBoolean(KEY_AUTO_SHARE_LIKE, false);
	}

	public void setAutoShareLike(boolean autoShareLike) {
		putBoolean(KEY_AUTO_SHARE_LIKE, autoShareLike);
	}

	public boolean isReceiveNotification() {
		// Push notifications default to on when never set, while auto share and WIFI loading
		// default to off.
		return preferences.getBoolean(KEY_RECEIVE_NOTIFICATION, true);
	}

	public void setReceiveNotification(boolean receiveNotification) {
		putBoolean(KEY_RECEIVE_NOTIFICATION, receiveNotification);
	}

	public boolean isGetMoreByWifi() {
		return preferences.getBoolean(KEY_GET_MORE_BY_WIFI, false);
	}

	public void setGetMoreByWifi(boolean getMoreByWifi) {
		putBoolean(KEY_GET_MORE_BY_WIFI, getMoreByWifi);
	}

	public String getReadMode() {
		// "0" is returned when the user never chose a mode.
		return preferences.getString(KEY_READ_MODE, DEFAULT_READ_MODE);
	}

	public void setReadMode(String readMode) {
		putString(KEY_READ_MODE, readMode);
	}

	/**
	 * 取值为 R.array.pref_font_size_values 中的一项（小、中、大），默认中号
	 */
	public String getArticleFontSize() {
		// A null default lets the fallback come from resources: the second entry of
		// pref_font_size_values, the medium size.
		String fontSize = preferences.getString(KEY_ARTICLE_FONT_SIZE, null);
		if (fontSize == null) {
			fontSize = context.getResources().getStringArray(R.array.pref_font_size_values)[1];
		}
		return fontSize;
	}

	public void setArticleFontSize(String fontSize) {
		putString(KEY_ARTICLE_FONT_SIZE, fontSize);
	}

	/**
	 * @return 0-255的整数字符串
	 */
	public String getScreenBrightness() {
		// Returns "128" until the user changes the setting, which is about half brightness through
		// ScreenBrightness.
		return preferences.getString(KEY_SCREEN_BRIGHTNESS, DEFAULT_SCREEN_BRIGHTNESS);
	}

	public void setScreenBrightness(String brightness) {
		putString(KEY_SCREEN_BRIGHTNESS, brightness);
	}

	public String getBuildParam() {
		return preferences.getString(KEY_BUILD_PARAM, null);
	}

	public void setBuildParam(String buildParam) {
		putString(KEY_BUILD_PARAM, buildParam);
	}

	public String getUserInfo() {
		return preferences.getString(KEY_USER_INFO, null);
	}

	public void setUserInfo(String userInfo) {
		putString(KEY_USER_INFO, userInfo);
	}

	public void removeUserInfo() {
		remove(KEY_USER_INFO);
	}

	public String getVendorInfo() {
		return preferences.getString(KEY_VENDOR_INFO, null);
	}

	public void setVendorInfo(String vendorInfo) {
		putString(KEY_VENDOR_INFO, vendorInfo);
	}

	public void removeVendorInfo() {
		remove(KEY_VENDOR_INFO);
	}

	public boolean isVip() {
		// VIP defaults to false, and its name and expiry default to null, so a user with no stored
		// data reads as non-VIP.
		return preferences.getBoolean(KEY_VIP, false);
	}

	public void setVip(boolean vip) {
		putBoolean(KEY_VIP, vip);
	}

	public String getVipName() {
		return preferences.getString(KEY_VIP_NAME, null);
	}

	public void setVipName(String vipName) {
		putString(KEY_VIP_NAME, vipName);
	}

	public String getVipExpiered() {
		return preferences.getString(KEY_VIP_EXPIERED, null);
	}

	public void setVipExpiered(String vipExpiered) {
		putString(KEY_VIP_EXPIERED, vipExpiered);
	}
}
