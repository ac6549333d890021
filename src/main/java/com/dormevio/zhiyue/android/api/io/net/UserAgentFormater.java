/*
 * Builds a user-agent string from the app name and version plus the device manufacturer, model and
 * Android release read from android.os.Build.
 */
package com.dormevio.zhiyue.android.api.io.net;

public class UserAgentFormater {

	/**
	 * 获取ua
	 * 
	 * @param appName
	 * @param appVersion
	 * @return
	 */
	public static String format(String appName, String appVersion) {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		String release = android.os.Build.VERSION.RELEASE;
		StringBuilder sb = new StringBuilder();
		// For example "App", "1.0" on manufacturer M, model X, release 4.4 gives "App 1.0 (M,X;
		// Android 4.4)".
		sb.append(appName).append(" ").append(appVersion).append(" ").append("(").append(manufacturer).append(",").append(model).append(";").append(" ")
				.append("Android").append(" ").append(release).append(")");
		return sb.toString();
	}

}
