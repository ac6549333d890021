/*
 * Lazily decodes one resource image with fixed options and hands the same Bitmap to every caller,
 * decoding again after it has been recycled.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 全局共享的资源图片：第一次使用时解码，之后一直复用同一个 Bitmap（被回收后重新解码）。
 */
public class GloableBitmap {

	final int resId;
	final BitmapFactory.Options options;
	Bitmap bitmap;

	public GloableBitmap(int resId, BitmapFactory.Options options) {
		this.resId = resId;
		this.options = options;
	}

	public synchronized Bitmap get(Resources resources) {
		if (bitmap == null || bitmap.isRecycled()) {
			// Stays null if decoding runs out of memory, and the next call tries again.
			bitmap = ImageResizer.decodeResource(resources, resId, options);
		}
		return bitmap;
	}
}
