/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which is not served. Here it is a
 * FrameLayout holding the menu behind and the activity's content above; opening the menu shifts
 * the content right by the menu width (a plain offset, no animation), by toggle() or by a
 * horizontal drag that the touch mode allows, and calls the open listeners.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu comes in from the left; the only mode here. */
	public static final int LEFT = 0;

	/** attachToActivity style: the activity's content view (not the whole window) slides. */
	public static final int SLIDING_CONTENT = 1;

	/** A drag opens the menu only when it starts near the left edge. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The menu does not open by dragging. */
	public static final int TOUCHMODE_NONE = 2;
	/**
	 * Passed by the app as 3: above the split boundary (see setSplitTouchModeHeightBoundry) the
	 * margin mode applies, below it the fullscreen mode.
	 */
	private static final int TOUCHMODE_SPLIT = 3;

	private static final int MARGIN_THRESHOLD_DIP = 48;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private final int marginThreshold;
	private final Paint fadePaint = new Paint();

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int splitBoundary;
	private int behindWidth = -1;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	private OnOpenListener onOpenListener;
	private OnOpenedListener onOpenedListener;

	private float downX;
	private float downY;
	private boolean touchAllowed;
	private boolean dragging;

	public SlidingMenu(Activity activity) {
		super(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		marginThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				MARGIN_THRESHOLD_DIP, getResources().getDisplayMetrics());
		behind = new FrameLayout(activity);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(activity);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/**
	 * Moves the activity's content view into this view and puts this view in its place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View content = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			above.addView(content);
		}
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, behind, false));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void setSplitTouchModeHeightBoundry(int boundary) {
		this.splitBoundary = boundary;
	}

	/** The menu is as wide as the screen less this offset. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behindWidth = -1;
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** How dark the menu is while the content covers it (0 = not at all, 1 = black). */
	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
	}

	/** Turns dragging on or off; toggle() still works. */
	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		this.onOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		this.onOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	private int menuWidth() {
		if (behindWidth > 0) {
			return behindWidth;
		}
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	private void showBehind() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		int width = menuWidth();
		if (lp.width != width) {
			lp.width = width;
			behind.setLayoutParams(lp);
		}
		behind.setVisibility(View.VISIBLE);
	}

	private void setContentOffset(float offset) {
		above.setTranslationX(offset);
		invalidate();
	}

	private void openMenu() {
		boolean wasShowing = menuShowing;
		if (!wasShowing && onOpenListener != null) {
			onOpenListener.onOpen();
		}
		menuShowing = true;
		showBehind();
		setContentOffset(menuWidth());
		if (!wasShowing && onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	private void closeMenu() {
		menuShowing = false;
		setContentOffset(0);
		behind.setVisibility(View.INVISIBLE);
	}

	/** Whether a touch going down at (x, y) on the closed content may drag the menu open. */
	private boolean canOpenFrom(float x, float y) {
		switch (touchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return x <= marginThreshold;
		case TOUCHMODE_SPLIT:
			return y >= splitBoundary || x <= marginThreshold;
		default:
			return false;
		}
	}

	private void checkStartDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menuShowing ? dx < 0 : dx > 0)) {
			dragging = true;
			showBehind();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While open, a touch on the shifted content belongs to this view (a tap closes).
			touchAllowed = slidingEnabled
					&& (menuShowing ? downX >= above.getTranslationX() : canOpenFrom(downX, downY));
			return menuShowing && touchAllowed;
		case MotionEvent.ACTION_MOVE:
			if (touchAllowed && !dragging) {
				checkStartDrag(ev);
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchAllowed) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkStartDrag(ev);
			}
			if (dragging) {
				float start = menuShowing ? menuWidth() : 0;
				setContentOffset(Math.max(0, Math.min(menuWidth(), start + ev.getX() - downX)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (above.getTranslationX() > menuWidth() / 2) {
					openMenu();
				} else {
					closeMenu();
				}
			} else if (menuShowing) {
				closeMenu();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (menuShowing) {
				openMenu();
			} else {
				closeMenu();
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int offset = (int) above.getTranslationX();
		if (offset <= 0) {
			return;
		}
		int width = menuWidth();
		if (fadeDegree > 0 && offset < width) {
			fadePaint.setColor(Color.argb((int) (255 * fadeDegree * (1f - (float) offset / width)), 0, 0, 0));
			canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
		}
		if (shadowDrawable != null && shadowWidth > 0) {
			shadowDrawable.setBounds(offset - shadowWidth, 0, offset, getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}
