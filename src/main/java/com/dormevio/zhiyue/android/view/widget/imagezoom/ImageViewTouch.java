/*
 * Feeds each touch to a scale detector and a gesture detector, which turn pinches, drags and taps
 * into calls on the base class's zoomTo and panBy. The base class clamps the scale and keeps the
 * image in bounds. canScrollHorizontally reports whether the image still has hidden width in a
 * direction, which a ViewPager checks before paging. When the image is not zoomable, touches get
 * the plain ImageView handling.
 */
package com.dormevio.zhiyue.android.view.widget.imagezoom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 手势缩放的图片：两指缩放，放大后拖动平移，双击在原始大小和两倍之间切换，单击通知监听者。
 * 放大后在 ViewPager 中优先平移图片，到达边缘后才翻页。
 */
public class ImageViewTouch extends ImageViewTouchBase {

	private static final float DOUBLE_TAP_SCALE = 2f;

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnImageViewTouchSingleTapListener singleTapListener;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous event, so it is multiplied
				// onto the current scale. zoomTo clamps the product, so 2.8 × 1.2 = 3.36 becomes
				// 3.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomable()) {
					// Any zoom above 1 goes back to 1; at 1 the image doubles around the tap
					// point.
					zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans only when zoomed and not mid-pinch, so a two-finger gesture does not also
				// drag. The detector's distances are the previous position minus the current one,
				// hence the negation.
				if (isZoomable() && getScale() > 1f && !scaleDetector.isInProgress()) {
					panBy(-distanceX, -distanceY);
					return true;
				}
				return false;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isZoomable()) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the event while zoomable so the detectors see the whole gesture from
		// down to up.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!isZoomable() || getScale() <= 1f) {
			return false;
		}
		RectF rect = getBitmapRect();
		if (rect == null) {
			return false;
		}
		// The 1 px slack keeps rounding from reporting a scrollable edge. With a 1000 px view and
		// the image's right edge at 1000.5, direction > 0 gives false and the pager can turn the
		// page.
		return direction > 0 ? rect.right > getWidth() + 1 : rect.left < -1;
	}
}
