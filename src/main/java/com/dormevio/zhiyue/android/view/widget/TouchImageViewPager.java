/*
 * A flag set from outside gates both touch entry points. When it is false, the pager neither
 * steals touches from its children nor scrolls, so the child keeps every gesture.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭翻页的 ViewPager：图片锁定缩放时不响应左右滑动。
 */
public class TouchImageViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public TouchImageViewPager(Context context) {
		super(context);
	}

	public TouchImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With paging off, the short-circuit means the superclass never sees the event.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
