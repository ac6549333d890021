/*
 * Stand-in for the Umeng ad exchange SDK (com.umeng.xp), which is not served. Here: an ad service
 * that delivers no ads: every request answers, on the main thread, status 0 with an empty list,
 * and impressions are only logged.
 */
package com.umeng.xp.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.xp.Promoter;

import java.util.ArrayList;

public class ExchangeDataService {
	private static final String TAG = "ExchangeDataService";

	/** Layout style of the ads asked for. */
	public int layoutType;

	private final String slotId;

	public ExchangeDataService() {
		this(null);
	}

	/** @param slotId the ad placement */
	public ExchangeDataService(String slotId) {
		this.slotId = slotId;
	}

	public void requestDataAsyn(Context context, final XpListenersCenter.ExchangeDataRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "no ads for slot " + slotId);
				listener.dataReceived(0, new ArrayList<Promoter>());
			}
		});
	}

	public void reportImpression(Promoter promoter) {
		Log.d(TAG, "impression of " + promoter.title);
	}
}
