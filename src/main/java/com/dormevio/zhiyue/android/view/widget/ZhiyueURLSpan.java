/*
 * Replaces URLSpan's default click, which opens the link through a system intent, with a call to
 * the in-app browser factory for the span's URL.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

/**
 * 文字中的网址链接，点击后在应用内置浏览器中打开。
 */
public class ZhiyueURLSpan extends URLSpan {

	final Context context;

	public ZhiyueURLSpan(String url, Context context) {
		super(url);
		this.context = context;
	}

	/**
	 * The scheme check ignores case; null and non-http(s) links such as mailto return false.
	 */
	public static boolean isHttpUrl(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	@Override
	public void onClick(View widget) {
		InternalBrowserFactory.start(context, " ", getURL(), false, true, null);
	}
}
