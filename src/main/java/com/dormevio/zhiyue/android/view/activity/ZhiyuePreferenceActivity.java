/*
 * Keeps each preference screen registered in ActivityManager from onCreate to onDestroy. It marks
 * the app in use on resume and not in use on pause, in both NetworkReceiver and ZhiyueApplication,
 * and passes each change to ZhiyueEventTrace.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;

/**
 * Base for the app's preference screens, with the same lifetime bookkeeping as ZhiyueActivity:
 * registered with ActivityManager while alive, and reporting foreground state.
 */
public abstract class ZhiyuePreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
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
		// When moving between two screens, the old one pauses before the new one resumes, so the
		// in-use flags end up true.
		NetworkReceiver.setAppInuse(false);
		((ZhiyueApplication) getApplication()).setAppInUse(false);
		ZhiyueEventTrace.onPause(this);
	}
}
