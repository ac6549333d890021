/*
 * Base for the app's activities: each one is registered with ActivityManager from onCreate until
 * onDestroy, and SplashActivity's fallback timer depends on that registry. On every resume and
 * pause it flags the app as in use or not, both in NetworkReceiver and in the application object,
 * and forwards the same event to ZhiyueEventTrace.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;

import dalvik.system.VMRuntime;

public abstract class ZhiyueActivity extends Activity {

	static final String TAG = "ZhiyueActivity";

	/**
	 * Set again on the VM runtime each time an activity is created.
	 */
	static final float TARGET_HEAP_UTILIZATION = 0.75f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
		VMRuntime.getRuntime()
				.setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetworkReceiver.setAppInuse(true);
		((ZhiyueApplication) getApplication()).setAppInUse(true);
		ZhiyueEventTrace.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NetworkReceiver.setAppInuse(false);
		((ZhiyueApplication) getApplication()).setAppInUse(false);
		ZhiyueEventTrace.onPause(this);
	}

}
