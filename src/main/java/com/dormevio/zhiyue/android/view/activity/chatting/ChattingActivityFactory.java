/*
 * Starts ChattingActivity from any context with a plain explicit intent that carries no extras.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;

public class ChattingActivityFactory {
	public static void start(final Context context) {
		Intent intent = new Intent(context, ChattingActivity.class);
		context.startActivity(intent);
	}
}
