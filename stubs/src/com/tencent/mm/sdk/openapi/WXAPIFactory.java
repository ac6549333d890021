/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served. Here: makes
 * an IWXAPI that reaches no messenger: registering and sending are logged, and sendReq answers
 * false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public final class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";

	private WXAPIFactory() {
	}

	/**
	 * Ignores all its arguments, and registerApp here always answers false, unlike the SDK's.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.d(TAG, "registerApp " + id + ": no messenger here");
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.d(TAG, "sendReq " + req.transaction + " (scene " + req.scene + ", title "
						+ (req.message != null ? req.message.title : null) + "): not sent, no messenger here");
				return false;
			}
		};
	}
}
