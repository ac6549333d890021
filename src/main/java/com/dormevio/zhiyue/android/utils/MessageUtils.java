/*
 * Shows short Toasts: notifyFailed uses the caller's text, and the other methods use fixed Chinese
 * messages for network failure, failed loads and the press-back-again-to-exit hint. The context is
 * used only to build each Toast.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示消息
 */
public class MessageUtils {

	public static void notifyFailed(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void notifyNetWorkUnusable(Context context) {
		Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
	}

	public static void notifyNetworkError(Context context) {
		Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	public static void notifyGetAppclipsFailed(Context context) {
		Toast.makeText(context, "获取栏目失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	public static void notifyGetUserInfoFailed(Context context) {
		Toast.makeText(context, "获取用户信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	public static void notifyReadyToExit(Context context) {
		Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	}
}
