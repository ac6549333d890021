/*
 * Tracks which bitmaps the loader put into image views and frees them from a view tree. It also
 * defines the query and callback types for one load. setImageBitmap records each bitmap with an
 * ownership flag. recycleImageViewChilds uses that flag to detach shared bitmaps, and to detach
 * and recycle owned ones. ImageQuery carries one load's source, size, rotation and callback, and
 * its cacheKey is what results are cached under.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载的请求、回调，以及释放图片控件中由加载器放入的图片。
 */
public class ImageWorker {

	/**
	 * 加载器放进图片控件的图片。值为 true 的图片只属于该控件（带回调的加载，不进内存缓存），释放时回收；
	 * 值为 false 的图片在内存缓存中共享，释放时只从控件上取下。
	 */
	private static final Map<Bitmap, Boolean> fetchedBitmaps = Collections
			.synchronizedMap(new WeakHashMap<Bitmap, Boolean>());

	static void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean owned) {
		// Recorded before the bitmap is shown so recycleImageViewChilds can recognise it later.
		fetchedBitmaps.put(bitmap, owned);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 取下 view（及其所有子控件）中由加载器放入的图片，只属于该控件的图片同时回收。
	 * 资源图片和其他地方设置的图片不动。
	 */
	public static void recycleImageViewChilds(View view) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// Weak keys let entries vanish once a bitmap is unreachable. A null lookup means
				// the loader did not set this bitmap, so it is left in place.
				Boolean owned = bitmap == null ? null : fetchedBitmaps.get(bitmap);
				if (owned != null) {
					// Detached before recycling so the view does not draw a recycled bitmap.
					imageView.setImageDrawable(null);
					if (owned) {
						fetchedBitmaps.remove(bitmap);
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Walks the tree depth first; a child that is an ImageView is not searched further.
			for (int i = 0; i < group.getChildCount(); i++) {
				recycleImageViewChilds(group.getChildAt(i));
			}
		}
	}

	public interface Download2LocalCallback {
		/**
		 * 在主线程调用；bitmapFile 为下载到的本地文件，失败时为 null。
		 */
		void handle(boolean success, String url, File bitmapFile);
	}

	/**
	 * 一次图片加载：远程地址 url 或本地文件 localPath，解码尺寸 width x height（不大于0表示原图），
	 * 顺时针旋转 rotate 度。
	 */
	public static class ImageQuery {
		final String url;
		final String localPath;
		final int width;
		final int height;
		final int rotate;
		final Callback callback;

		ImageQuery(String url, String localPath, int width, int height, int rotate, Callback callback) {
			this.url = url;
			this.localPath = localPath;
			this.width = width;
			this.height = height;
			this.rotate = rotate;
			this.callback = callback;
		}

		String cacheKey() {
			// Joins source, size and rotation, e.g. "file:/a.jpg#0x0@90", so the same source at
			// another size or rotation gets its own cache entry.
			return (url != null ? url : "file:" + localPath) + "#" + width + "x" + height + "@" + rotate;
		}

		public interface Callback {
			/**
			 * 在主线程调用，图片已放进控件；加载失败时 bitmap 为 null。
			 */
			void handle(ImageQuery imageQuery, Bitmap bitmap);
		}

		/**
		 * 没有指定尺寸的加载按屏幕尺寸解码，结果交给 callback。
		 */
		public static class DefaultCallback implements Callback {
			final DisplayMetrics displayMetrics;
			final Callback callback;

			public DefaultCallback(DisplayMetrics displayMetrics, Callback callback) {
				this.displayMetrics = displayMetrics;
				this.callback = callback;
			}

			@Override
			public void handle(ImageQuery imageQuery, Bitmap bitmap) {
				if (callback != null) {
					callback.handle(imageQuery, bitmap);
				}
			}
		}
	}
}
