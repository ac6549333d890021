/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library): the served
 * version declares onInterceptTouchEvent final, which the app's LoadMoreListView overrides. Here:
 * the labels of the pull header, reached through PullToRefreshBase.getLoadingLayoutProxy().
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Second line of the header, e.g. when the list was last updated. */
	void setLastUpdatedLabel(CharSequence label);
}
