/*
 * ListView subclass offering the three standard constructors, a PurposeType enum and a private
 * scroll listener that tracks the index of the last visible row.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewWithPage extends ListView {

	public static enum PurposeType {
		LoadNew, View, LoadMore;
	}

	public ListViewWithPage(Context context) {
		super(context);
	}

	public ListViewWithPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewWithPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private class ScrollListener implements OnScrollListener {
		int lastVisiblePosition;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Nothing is recorded when every row fits on screen. Example: first 5, 4 visible, 20
			// total gives lastVisiblePosition 5 + 4 - 1 = 8.
			if (totalItemCount <= visibleItemCount) {
				return;
			}
			lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
		}
	}
}
