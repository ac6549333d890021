/*
 * Launches InternalBrowser with a URL, a title, a page-scaling flag and a footer flag, first
 * appending an optional query parameter to the URL. The readers default both flags to false when
 * they are absent.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;

public class InternalBrowserFactory {

	private static final String KEY_TITLE = "title";
	private static final String KEY_ENABLE_FOOTER = "enable_footer";
	/** 是否自适应缩放网页 **/
	private static final String KEY_SCALE = "scale";
	private static final String KEY_URL = "url";

	public static String getInputUrl(Intent intent) {
		return intent.getStringExtra(KEY_URL);
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputScale(Intent intent) {
		return intent.getBooleanExtra(KEY_SCALE, false);
	}

	public static boolean getInputEnableFooter(Intent intent) {
		return intent.getBooleanExtra(KEY_ENABLE_FOOTER, false);
	}

	public static void start(Context packageContext, String title, String url, boolean scale,
			boolean enableNavFooter, String optParam) {
		packageContext.startActivity(buildIntent(packageContext, title, url, scale, enableNavFooter, optParam));
	}

	/**
	 * No extra parameter is appended, and both scaling and footer are off.
	 */
	public static void startForResult(Activity packageContext, String title, String url, int requestCode) {
		Intent intent = buildIntent(packageContext, title, url, false, false, null);
		packageContext.startActivityForResult(intent, requestCode);
	}

	private static Intent buildIntent(Context packageContext, String title, String url, boolean scale,
			boolean enableNavFooter, String optParam) {

		// The parameter is joined with "&" if the URL already has "?", and with "?" otherwise:
		// "page?x=1" plus "y=2" gives "page?x=1&y=2", and "page" gives "page?y=2". optParam is
		// appended as given, and url must be non-null here.
		if (StringUtils.isNotBlank(optParam)) {
			if (url.contains("?")) {
				url += "&" + optParam;
			} else {
				url += "?" + optParam;
			}
		}

		Intent intent = new Intent(packageContext, InternalBrowser.class);

		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SCALE, scale);
		intent.putExtra(KEY_ENABLE_FOOTER, enableNavFooter);

		return intent;
	}
}
