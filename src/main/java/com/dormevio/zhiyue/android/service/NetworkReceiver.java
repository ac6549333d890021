/*
 * Reacts to connectivity broadcasts by starting or stopping the push loader through
 * ZhiyueApplication. register and unresister keep at most one static receiver registered on the
 * application. setAppInuse records from elsewhere whether the app is in use, and onReceive reads
 * that flag when deciding whether to start polling.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * 网络状态变化时调整推送轮询：接入 WIFI 且应用不在前台时开始轮询（用户开启了通知时），
 * 断网时停止。只在设置“WIFI下自动加载更多”打开时注册。
 */
public class NetworkReceiver extends BroadcastReceiver {

	private static final String TAG = "NetworkReceiver";

	private static NetworkReceiver receiver;
	/**
	 * Volatile so that a write by setAppInuse is seen by the next onReceive without locking.
	 */
	private static volatile boolean appInuse = false;

	public static synchronized void register(ZhiyueApplication application) {
		if (receiver == null) {
			receiver = new NetworkReceiver();
			application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public static synchronized void unresister(Context context) {
		if (receiver != null) {
			try {
				context.getApplicationContext().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
			receiver = null;
		}
	}

	public static void setAppInuse(boolean inuse) {
		appInuse = inuse;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		if (!application.isNeedPushService()) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
		Log.d(TAG, "network changed, connected = " + connected + ", wifi = " + wifi);
		// With no connection, false is passed. A non-WIFI connection leaves polling as it is. WIFI
		// with the app not in use passes the user's notification setting, so polling follows that
		// setting.
		if (!connected) {
			application.startPushLoader(false);
		} else if (wifi && !appInuse) {
			application.startPushLoader(UserSettings.getInstance(application).isReceiveNotification());
		}
	}
}
