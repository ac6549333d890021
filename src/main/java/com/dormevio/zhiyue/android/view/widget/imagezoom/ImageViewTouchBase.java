/*
 * Keeps two matrices and multiplies them together on each change: baseMatrix fits the drawable
 * into the view, suppMatrix holds the user's zoom and pan, and their product becomes the image
 * matrix. A new drawable or bitmap, a layout change or a new display type clears the user
 * transform and refits. Every zoom or pan is followed by center(), which shifts suppMatrix so the
 * mapped image stays centred or flush with the view's edges.
 */
package com.dormevio.zhiyue.android.view.widget.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、平移的 ImageView。设置 DisplayType 后由矩阵显示：基础矩阵按显示方式放置图片，
 * 再叠加用户的缩放和平移（缩放倍数 1 到 MAX_SCALE，图片不离开边界）。
 * DisplayType 为 NONE（默认）时和普通 ImageView 一样。
 */
public class ImageViewTouchBase extends ImageView {

	public enum DisplayType {
		/** 普通 ImageView，不可缩放 */
		NONE,
		/** 按比例缩放到充满控件并居中，可缩放 */
		FIT_TO_SCREEN
	}

	protected static final float MAX_SCALE = 3f;

	/**
	 * Field initializers run after the superclass constructor, so this is still null while the
	 * parent sets its first drawable; resetMatrix and isZoomable check for that.
	 */
	protected DisplayType displayType = DisplayType.NONE;
	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale so that reading the scale on each touch allocates nothing.
	 */
	private final float[] matrixValues = new float[9];

	public ImageViewTouchBase(Context context) {
		super(context);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplayType(DisplayType type) {
		if (type == null) {
			type = DisplayType.NONE;
		}
		displayType = type;
		if (type != DisplayType.NONE) {
			// The MATRIX scale type is required for setImageMatrix to have any effect on drawing.
			setScaleType(ScaleType.MATRIX);
		}
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a size or position change refits, since the fit depends on the view's width and
		// height.
		if (changed) {
			resetMatrix();
		}
	}

	protected boolean isZoomable() {
		return displayType != null && displayType != DisplayType.NONE && getDrawable() != null;
	}

	private void resetMatrix() {
		// 构造过程中父类会先调用 setImageDrawable
		if (displayType == null || displayType == DisplayType.NONE) {
			return;
		}
		// Clearing suppMatrix first means any zoom or pan is dropped on each new image, type or
		// relayout.
		suppMatrix.reset();
		computeBaseMatrix();
		setImageMatrix(getImageViewMatrix());
	}

	private void computeBaseMatrix() {
		baseMatrix.reset();
		Drawable drawable = getDrawable();
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		// Before the first layout, width and height are 0, so baseMatrix stays identity; onLayout
		// calls back in once the size is known.
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float w = drawable.getIntrinsicWidth();
		float h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		// The image is scaled to fit inside the view. An 800×400 image in a 400×600 view gives
		// min(0.5, 1.5) = 0.5, so it is drawn 400×200 and shifted by (0, 200) to centre it
		// vertically.
		float scale = Math.min(viewWidth / w, viewHeight / h);
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	protected Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after baseMatrix, so zoom and pan act in view coordinates
		// on the already fitted image.
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * 用户缩放倍数，1 为原始显示大小。
	 */
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		// Reading the x scale of suppMatrix alone is enough, because every scale posted is uniform
		// and center() adds only translation.
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 当前显示的图片范围（控件坐标）。
	 */
	protected RectF getBitmapRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// The target is clamped first, then divided by the current scale because postScale
		// multiplies. At scale 2, asking for 3 posts a factor of 1.5.
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		// Centring before the matrix is applied keeps a zoom-out from leaving a gap at an edge.
		center();
		setImageMatrix(getImageViewMatrix());
	}

	protected void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 图片比控件小的方向居中，比控件大的方向不留空白。
	 */
	private void center() {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		float deltaX = 0;
		float deltaY = 0;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// When the image fits, it is centred; when it is larger, any gap is pulled back. With a
		// view width of 400 and an image rect from 20 to 820, deltaX is -20.
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
	}
}
