/*
 * Stand-in for the PinterestLikeAdapterView library (com.huewu.pla.lib), which is not served. Here:
 * a ScrollView over a vertical LinearLayout of header views, a row of column LinearLayouts and
 * footer views. The adapter's items go one by one into the shortest column, refilled whenever the
 * adapter's data changes; item clicks go to the item-click listener, and scrolling the end of the
 * columns into view calls the load-more listener until onLoadMoreComplete.
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnListView extends PLA_AbsListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int DEFAULT_COLUMN_COUNT = 2;

	private final LinearLayout body;
	private final LinearLayout columns;
	private final int columnCount = DEFAULT_COLUMN_COUNT;
	private final List<View> itemViews = new ArrayList<View>();
	private final List<Integer> itemViewTypes = new ArrayList<Integer>();
	private int headerCount;

	private ListAdapter adapter;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadingMore;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		columns = new LinearLayout(context);
		columns.setOrientation(LinearLayout.HORIZONTAL);
		body.addView(columns, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < columnCount; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setGravity(Gravity.CENTER_HORIZONTAL);
			columns.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	public int getColumnCount() {
		return columnCount;
	}

	/** Adds a row above the columns; item positions count the header rows first. */
	protected void addHeaderView(View view) {
		body.addView(view, headerCount++);
	}

	public void addFooterView(View view, Object data, boolean isSelectable) {
		body.addView(view);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		fillColumns();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}

	public boolean isLoadingMoreComplete() {
		return !loadingMore;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	/** Lays the adapter's items out again, reusing the previous item views of the same type. */
	private void fillColumns() {
		List<View> oldViews = new ArrayList<View>(itemViews);
		List<Integer> oldTypes = new ArrayList<Integer>(itemViewTypes);
		itemViews.clear();
		itemViewTypes.clear();
		for (int c = 0; c < columnCount; c++) {
			((ViewGroup) columns.getChildAt(c)).removeAllViews();
		}
		if (adapter == null) {
			return;
		}
		int[] heights = new int[columnCount];
		for (int i = 0; i < adapter.getCount(); i++) {
			int type = adapter.getItemViewType(i);
			View convertView = i < oldViews.size() && oldTypes.get(i) == type ? oldViews.get(i) : null;
			View itemView = adapter.getView(i, convertView, this);
			int column = 0;
			for (int c = 1; c < columnCount; c++) {
				if (heights[c] < heights[column]) {
					column = c;
				}
			}
			((ViewGroup) columns.getChildAt(column)).addView(itemView);
			heights[column] += heightOf(itemView);
			applySelector(itemView);
			final int position = headerCount + i;
			final long id = adapter.getItemId(i);
			if (adapter.isEnabled(i)) {
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						performItemClick(v, position, id);
					}
				});
			}
			itemViews.add(itemView);
			itemViewTypes.add(type);
		}
	}

	private static int heightOf(View itemView) {
		ViewGroup.LayoutParams lp = itemView.getLayoutParams();
		if (lp != null && lp.height > 0) {
			return lp.height;
		}
		itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return itemView.getMeasuredHeight();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolling down until the end of the columns shows asks for more items, once per load.
		if (t > oldt && onLoadMoreListener != null && !loadingMore && adapter != null
				&& adapter.getCount() > 0 && columns.getBottom() <= t + getHeight()) {
			loadingMore = true;
			onLoadMoreListener.onLoadMore();
		}
	}
}
