/*
 * Check callback for entering chat: a bound account opens ChattingActivity, and the stored code is
 * reported as the request code for the not-bound case. No transit object is kept.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;

import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class ChatVenderCheckCallback implements VenderLoader.CheckCallback2{
	Activity activity;
	int code;
	
	public ChatVenderCheckCallback(Activity activity, int code){
		this.activity = activity;
		this.code = code;
	}

	@Override
	public void onBinded(Object context) {
		ChattingActivityFactory.start(activity);
	}

	@Override
	public int getNotBindRequestCode() {
		return code;
	}
	@Override
	public void setTransit(Object context) {
		
	}
	@Override
	public Object getTransit() {
		return null;
	}
}
