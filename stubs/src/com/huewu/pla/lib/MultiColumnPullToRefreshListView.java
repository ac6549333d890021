/*
 * Stand-in for the PinterestLikeAdapterView library (com.huewu.pla.lib), which is not served. Here:
 * the multi-column list with a pull header as its first row; pulling down at the top and letting
 * go past the header's height (or calling setRefreshing) shows the refreshing header and calls the
 * refresh listener, until onRefreshComplete hides it again.
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MultiColumnPullToRefreshListView extends MultiColumnListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float FRICTION = 2.0f;
	private static final String LABEL_PULL = "下拉刷新";
	private static final String LABEL_RELEASE = "松开刷新";
	private static final String LABEL_REFRESHING = "正在刷新…";
	private static final String LABEL_LAST_UPDATED = "最后更新: ";

	private final LinearLayout header;
	private final ProgressBar progress;
	private final TextView label;
	private final TextView lastUpdatedLabel;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;

	private OnRefreshListener onRefreshListener;
	private boolean showLastUpdatedText;
	private boolean refreshing;
	private int refreshCount;
	private boolean pulling;
	private float initialX;
	private float initialY;

	public MultiColumnPullToRefreshListView(Context context) {
		this(context, null);
	}

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		header.setPadding(padding, padding, padding, padding);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		header.addView(progress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, 0, 0, 0);
		label = new TextView(context);
		lastUpdatedLabel = new TextView(context);
		lastUpdatedLabel.setVisibility(View.GONE);
		texts.addView(label);
		texts.addView(lastUpdatedLabel);
		header.addView(texts);
		header.setVisibility(View.GONE);
		addHeaderView(header);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** Whether the header shows the time of the last completed refresh. */
	public void setShowLastUpdatedText(boolean show) {
		this.showLastUpdatedText = show;
		lastUpdatedLabel.setVisibility(show && lastUpdatedLabel.length() > 0 ? View.VISIBLE : View.GONE);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Shows the refreshing header and calls the refresh listener set at this moment (on the next
	 * turn of the main loop, unless the refresh has been completed by then).
	 */
	public void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		pulling = false;
		progress.setVisibility(View.VISIBLE);
		label.setText(LABEL_REFRESHING);
		setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		final OnRefreshListener listener = onRefreshListener;
		if (listener != null) {
			final int count = ++refreshCount;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (refreshing && count == refreshCount) {
						listener.onRefresh();
					}
				}
			});
		}
	}

	public void onRefreshComplete() {
		if (!refreshing) {
			return;
		}
		refreshing = false;
		header.setVisibility(View.GONE);
		lastUpdatedLabel.setText(LABEL_LAST_UPDATED
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		lastUpdatedLabel.setVisibility(showLastUpdatedText ? View.VISIBLE : View.GONE);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
		header.setVisibility(View.VISIBLE);
	}

	private int headerFullHeight() {
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return header.getMeasuredHeight();
	}

	/** Follows a downward drag that starts at the top; true while the pull has the gesture. */
	private boolean handlePull(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			pulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				if (getScrollY() > 0) {
					// The start point follows the finger until the list is back at its top.
					initialX = ev.getX();
					initialY = ev.getY();
					return false;
				}
				float dy = ev.getY() - initialY;
				if (dy <= touchSlop || dy <= Math.abs(ev.getX() - initialX)) {
					return false;
				}
				pulling = true;
				initialY = ev.getY();
				progress.setVisibility(View.GONE);
			}
			int height = Math.max(0, (int) ((ev.getY() - initialY) / FRICTION));
			label.setText(height >= headerFullHeight() ? LABEL_RELEASE : LABEL_PULL);
			setHeaderHeight(height);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return false;
			}
			pulling = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP
					&& header.getLayoutParams().height >= headerFullHeight()) {
				setRefreshing();
			} else {
				header.setVisibility(View.GONE);
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handlePull(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handlePull(ev) || super.onTouchEvent(ev);
	}
}
