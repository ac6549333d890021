/*
 * Static event-tracing entry points that only write to the log. Each onEvent, onEventBegin and
 * onEventEnd call writes one info line under the tag, with the label in brackets when one is
 * given. Resume and pause lines appear only after setDebugModel(true). The remaining setup methods
 * do nothing, and getConfigParams gives null.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

/**
 * 事件统计。统计服务未接入：事件只写到日志，在线参数为空。
 */
public class EventTrace {
	private static final String TAG = "EventTrace";

	/**
	 * Shared by all callers and false until setDebugModel sets it; it gates only the resume and
	 * pause logs.
	 */
	private static boolean debug;

	public static void onEvent(Context context, String eventId) {
		android.util.Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		android.util.Log.i(TAG, "event " + eventId + " [" + label + "]");
	}

	public static void onEventBegin(Context context, String eventId) {
		android.util.Log.i(TAG, "event begin " + eventId);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		android.util.Log.i(TAG, "event begin " + eventId + " [" + label + "]");
	}

	public static void onEventEnd(Context context, String eventId) {
		android.util.Log.i(TAG, "event end " + eventId);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		android.util.Log.i(TAG, "event end " + eventId + " [" + label + "]");
	}

	public static void onResume(Context context) {
		if (debug) {
			android.util.Log.d(TAG, "resume " + name(context));
		}
	}

	public static void onPause(Context context) {
		if (debug) {
			android.util.Log.d(TAG, "pause " + name(context));
		}
	}

	/**
	 * 在线参数不可用
	 * 
	 * @return null
	 */
	public static String getConfigParams(Context context, String key) {
		// Callers get null for every key and must cope with it.
		return null;
	}

	public static void updateOnlineConf(Context context) {
	}

	public static void registerExceptionFeedback(Context context) {
	}

	public static void setActivityDurationTrack(boolean onOff) {
	}

	public static void setAutoLocation(boolean autoLocation) {
	}

	public static void setDebugModel(boolean debugable) {
		debug = debugable;
	}

	public static void setReportPolicy(Context context, int policy) {
	}

	private static String name(Context context) {
		// A null context is logged as the word null instead of throwing.
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
