package com.dormevio.zhiyue.android.view.activity.main;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Refresh state shared by MainFrameActivity and its frame controllers, so only one head refresh
 * runs at a time.
 */
public class IMainFrameStatus {

	private final AtomicBoolean refreshing = new AtomicBoolean(false);

	public boolean headRefreshing() {
		return refreshing.get();
	}

	/**
	 * Returns true when this call set the flag, false when a refresh was already running.
	 */
	public boolean ifNotRefreshingThenSetRefreshing() {
		// Atomic test-and-set. Of two simultaneous callers only one gets true, and only that one
		// should start the refresh.
		return refreshing.compareAndSet(false, true);
	}

	/**
	 * Use false to end a refresh. Passing true sets the flag without the check above.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing.set(refreshing);
	}
}
