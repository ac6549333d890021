/*
 * Listens for badge update broadcasts of one type and forwards them to a BadgeRefreshable: a
 * positive count increments the badge, and zero or less clears it. Callers pair register and
 * unregister with the owning component's lifecycle; both swallow any exception, so a repeated or
 * unmatched call fails silently.
 */
package com.dormevio.zhiyue.android.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BadgeUpdateController {

	Context context;
	IntentFilter intentfilter;
	BroadcastReceiver broadcastReceiver;

	public BadgeUpdateController(Context context,
			final BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type badgeType) {
		this.context = context;
		intentfilter = new IntentFilter();
		final String receiverAction = BadgeRequestFactory
				.getReceiverAction(badgeType);
		intentfilter.addAction(receiverAction);
		// Priority only changes order among receivers of ordered broadcasts; sendBroadcast in
		// BadgeRequestFactory sends an unordered one.
		intentfilter.setPriority(1000);

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(receiverAction)) {

					int cnt = BadgeRequestFactory.receiveBadgeUpdateCount(intent);
					// A negative count also clears rather than decrementing.
					if (cnt > 0) {
						badgeRefresher.incr(cnt);
					} else {
						badgeRefresher.clear();
					}
				}

			}
		};
	}

	public void register() {
		try {
			context.registerReceiver(broadcastReceiver, intentfilter);
		} catch (Exception e) {
		}
	}

	public void unregister() {
		try {
			context.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
	}

}
