/*
 * Opens the draft screen: start builds an explicit intent for DraftActivity from the given context
 * and launches it.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.DraftActivity;

public class DraftActivityFactory {

	public static void start(Context packageContext) {
		Intent intent = new Intent(packageContext, DraftActivity.class);
		packageContext.startActivity(intent);
	}

}
