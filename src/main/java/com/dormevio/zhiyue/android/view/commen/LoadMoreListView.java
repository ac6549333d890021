/*
 * Pull-to-refresh list with a load-more footer that reacts to taps and to scrolling. Every
 * constructor installs a scroll wrapper and the footer. Reaching the last adapter position or
 * tapping the footer calls loadMore, which asks the OnLoadMoreListener to start a load and marks
 * the footer loading if it does. The caller ends a load with setMore, setNoMoreData or setNoData.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class LoadMoreListView extends PullToRefreshListView {
	static final String TAG = "LoadMoreListView";

	public interface ScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private class ScrollListenerWrapper implements AbsListView.OnScrollListener {
		final ScrollListener listener;

		public ScrollListenerWrapper(ScrollListener listener) {
			this.listener = listener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs on every scroll state change, not only when idle, and before the client
			// listener; the footer is an adapter item, so reaching it counts as the end.
			int last = view.getLastVisiblePosition();
			if (last == view.getCount() - 1) {
				loadMore();
			}
			if (listener != null) {
				listener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (listener != null) {
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}

	public interface OnLoadMoreListener {

		/**
		 * @return true if loading was started
		 */
		public boolean onLoadMore();
	}

	LoadMoreListFooterView footer;
	OnLoadMoreListener loadMoreListener;
	onTouchEventListener onTouchEventListener;

	public LoadMoreListView(Context context) {
		super(context);
		onConstructor(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onConstructor(context);
	}

	public LoadMoreListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		onConstructor(context);
	}

	public LoadMoreListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
		onConstructor(context);
	}

	public void setLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
		// Clears any last-item-visible callback of the pull-to-refresh base, leaving loading to
		// the scroll wrapper and footer click.
		this.setOnLastItemVisibleListener(null);
	}

	public void setOnTouchEventListener(onTouchEventListener listener) {
		this.onTouchEventListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The optional listener sees every event offered for interception after the parent has
		// decided; its return value is ignored.
		boolean ret = super.onInterceptTouchEvent(ev);
		if (onTouchEventListener != null) {
			onTouchEventListener.onTouchEvent(ev);
		}
		return ret;
	}

	/**
	 * 只允许使用该LoadMoreListView的setMore(),进行一次性强制设置，后续无法再进行全局设置
	 */
	public void setNoMoreData() {
		this.footer.setNoMoreData();
		this.loadMoreListener = null;
	}

	public void setNoData() {
		this.footer.setNoData();
		this.loadMoreListener = null;
	}

	public boolean isLoadingMore() {
		return footer.isLoading();
	}

	/**
	 * The only way to resume loading after setNoMoreData or setNoData, since it installs a new
	 * listener.
	 */
	public void setMore(OnLoadMoreListener listener) {
		this.footer.setMore();
		setLoadMoreListener(listener);
	}

	private void onConstructor(Context context) {
		// The cast picks the ScrollListener overload, so the wrapper, and with it scroll-triggered
		// loading, is in place before any client listener is set.
		setOnScrollListener((ScrollListener) null);
		addFooter(context);
	}

	private void addFooter(Context context) {
		footer = new LoadMoreListFooterView(context, R.layout.comment_load_more, null);
		ListView listView = this.getRefreshableView();
		// Added as a non-selectable footer; taps reach it through its own click listener rather
		// than the list's item click.
		listView.addFooterView(footer.getRouteView(), null, false);

		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	public void setOnScrollListener(ScrollListener listener) {
		super.setOnScrollListener(new ScrollListenerWrapper(listener));
	}

	private void loadMore() {
		// The footer stays LOADING until the caller sets another state. Example: onLoadMore
		// returns true, so the footer shows loading and the next scroll to the end is ignored
		// until setMore.
		if (loadMoreListener != null && !footer.isLoading() && !isRefreshing()) {
			if (loadMoreListener.onLoadMore()) {
				footer.setLoadingMore();
			}
		}
	}

	public interface onTouchEventListener {
		public boolean onTouchEvent(MotionEvent event);
	}

}
