/*
 * Builds and reads the broadcasts that carry badge count updates, with one action per type made by
 * appending the type name, so the chat type gets INTENT_BADGE_ACTION plus "_chat".
 */
package com.dormevio.zhiyue.android.view.controller;

import android.content.Context;
import android.content.Intent;

public class BadgeRequestFactory {

	public static final String INTENT_BADGE_ACTION = "post.intent.action.BadgeUpdateService";
	private static final String COUNT = "count";

	
	public static enum Type {
		chat, post
	}

	public static String getReceiverAction(Type type) {
		return INTENT_BADGE_ACTION + "_" + type.name();
	}

	public static void sendChatBadgeUpdateIntent(Context context, int cnt,
			Type type) {
		Intent intent = new Intent(getReceiverAction(type));
		intent.putExtra(COUNT, cnt);
		context.sendBroadcast(intent);
	}

	public static int receiveBadgeUpdateCount(Intent intent) {
		// An intent without the extra reads as 0, which BadgeUpdateController treats as a clear.
		return intent.getIntExtra(COUNT, 0);
	}
}
