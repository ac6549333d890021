/*
 * Thin static wrappers over android.util.Log that keep the same tag and level.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * 日志工具，转发到 android.util.Log
 */
public class Log {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text null instead of passing null to
		// android.util.Log.
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable e) {
		// The exception's toString becomes the message, and its stack trace is logged too.
		android.util.Log.e(tag, String.valueOf(e), e);
	}

	public static void e(String tag, String msg, Throwable e) {
		android.util.Log.e(tag, String.valueOf(msg), e);
	}
}
