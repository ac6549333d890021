/*
 * Thin activity base that adds a short-toast helper and logs low-memory callbacks.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.widget.Toast;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;

public class FrameActivityBase extends ZhiyueActivity {
	static final String TAG = "FrameActivityBase";


	protected void notice(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory 0");
		super.onLowMemory();
		// Called after the framework's own low-memory handling has run.
		ZhiyueApplication.gc();
	}


}
