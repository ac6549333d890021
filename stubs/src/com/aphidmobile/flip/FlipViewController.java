/*
 * Stand-in for the FlipView library (com.aphidmobile.flip), which is not served; the real one
 * renders the page turn with OpenGL. Here: a FrameLayout showing one adapter page at a time. A
 * vertical swipe turns to the next page (up) or the previous one (down), without animation, and
 * tells the flip listener, also when the swipe goes past the first or last page. Page views that
 * leave the screen go through the release listener into a small pool reused as convert views.
 */
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class FlipViewController extends FrameLayout {

	public interface ViewFlipListener {
		/**
		 * @param top true when the swipe went toward the top, i.e. back to the previous page
		 */
		void onViewFlipped(View view, int position, boolean top);
	}

	public interface ReleaseViewListener {
		/** The view has left the screen; what it holds (images) may be freed. */
		void releaseView(View view);
	}

	private static final int MAX_RELEASED_VIEWS = 3;

	/** The page view on screen. */
	private final LinkedList<View> bufferedViews = new LinkedList<View>();
	/** Page views off screen, kept for reuse as convert views. */
	private final LinkedList<View> releasedViews = new LinkedList<View>();
	/** Page views this controller lets go of; nothing is dropped without release here, so it stays empty. */
	private final LinkedList<View> leakedViews = new LinkedList<View>();
	private final Map<View, Integer> viewTypes = new HashMap<View, Integer>();
	private final int touchSlop;

	private Adapter adapter;
	private boolean observing;
	private int currentPosition;
	private View currentView;
	private Bitmap.Config animationBitmapFormat = Bitmap.Config.ARGB_8888;
	private ViewFlipListener onViewFlipListener;
	private ReleaseViewListener releaseViewListener;

	private float downX;
	private float downY;
	private boolean swiping;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(currentPosition);
		}

		@Override
		public void onInvalidated() {
			showPage(currentPosition);
		}
	};

	public FlipViewController(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Format of the page bitmaps of the real flip animation; no bitmaps are drawn here. */
	public void setAnimationBitmapFormat(Bitmap.Config format) {
		this.animationBitmapFormat = format;
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		this.onViewFlipListener = listener;
	}

	public void setReleaseViewListener(ReleaseViewListener listener) {
		this.releaseViewListener = listener;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		stopObserving();
		this.adapter = adapter;
		startObserving();
		showPage(0);
	}

	public void setSelection(int position) {
		showPage(position);
	}

	/** Redraws the page at this position if it is on screen, e.g. once its image has loaded. */
	public void refreshPage(int position) {
		if (currentView != null && position == currentPosition) {
			currentView.invalidate();
		}
	}

	public LinkedList<View> getBufferedViews() {
		return bufferedViews;
	}

	public LinkedList<View> getReleasedViews() {
		return releasedViews;
	}

	public LinkedList<View> getLeakedViews() {
		return leakedViews;
	}

	private void startObserving() {
		if (adapter != null && !observing) {
			adapter.registerDataSetObserver(dataSetObserver);
			observing = true;
		}
	}

	private void stopObserving() {
		if (adapter != null && observing) {
			adapter.unregisterDataSetObserver(dataSetObserver);
			observing = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adapter != null && !observing) {
			// Changes made while detached were missed.
			startObserving();
			showPage(currentPosition);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopObserving();
		super.onDetachedFromWindow();
	}

	/** Replaces the page on screen with the adapter's view at position (clamped to the pages). */
	private void showPage(int position) {
		if (currentView != null) {
			View old = currentView;
			currentView = null;
			removeView(old);
			bufferedViews.remove(old);
			release(old);
		}
		int count = adapter == null ? 0 : adapter.getCount();
		currentPosition = Math.max(0, Math.min(position, count - 1));
		if (count == 0) {
			return;
		}
		int type = adapter.getItemViewType(currentPosition);
		View view = adapter.getView(currentPosition, takeReleased(type), this);
		viewTypes.put(view, type);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bufferedViews.add(view);
		currentView = view;
	}

	private void release(View view) {
		if (releaseViewListener != null) {
			releaseViewListener.releaseView(view);
		}
		releasedViews.add(view);
		if (releasedViews.size() > MAX_RELEASED_VIEWS) {
			viewTypes.remove(releasedViews.removeFirst());
		}
	}

	private View takeReleased(int type) {
		for (Iterator<View> it = releasedViews.iterator(); it.hasNext();) {
			View view = it.next();
			Integer viewType = viewTypes.get(view);
			if (viewType != null && viewType.intValue() == type) {
				it.remove();
				return view;
			}
		}
		return null;
	}

	/** Turns one page forward or back and tells the listener, also past either end. */
	private void flip(boolean forward) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int target = currentPosition + (forward ? 1 : -1);
		if (target >= 0 && target < adapter.getCount()) {
			showPage(target);
		}
		if (onViewFlipListener != null) {
			onViewFlipListener.onViewFlipped(currentView, currentPosition, !forward);
		}
	}

	private void checkSwipe(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
			swiping = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!swiping) {
				checkSwipe(ev);
			}
			break;
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!swiping) {
				checkSwipe(ev);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!swiping) {
				checkSwipe(ev);
			}
			if (swiping) {
				swiping = false;
				flip(ev.getY() < downY);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			return true;
		default:
			return true;
		}
	}
}
