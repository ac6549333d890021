/*
 * Decodes images at a sample size chosen from the target size, decodes resources and streams, and
 * rotates bitmaps. Each of these methods catches OutOfMemoryError and logs it. The decoders then
 * return null, while rotation returns its input bitmap.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.InputStream;

/**
 * 按需要的尺寸采样解码图片，以及旋转。
 */
public class ImageResizer {

	private static final String TAG = "ImageResizer";

	/**
	 * 只读取图片尺寸（outWidth/outHeight），不解码像素。
	 */
	public static BitmapFactory.Options decodeBitmapSizeFromFile(String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, the call fills only outWidth and outHeight in options and
		// decodes no pixels.
		BitmapFactory.decodeFile(filename, options);
		return options;
	}

	public static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeResource(res, resId, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decodeResource out of memory");
			return null;
		}
	}

	public static Bitmap decodeStream(InputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decodeStream out of memory");
			return null;
		}
	}

	/**
	 * 解码后的图片不小于 reqWidth x reqHeight（采样率取2的幂）；reqWidth 或 reqHeight 不大于0时按原图解码。
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = decodeBitmapSizeFromFile(filename);
		// Reuses the bounds options so the real decode samples with the computed size.
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(filename, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decode " + filename + " out of memory");
			return null;
		}
	}

	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// Doubles while half the image, divided by the current factor, still covers the request,
		// so the decoded image stays at least the requested size. For a 4000x3000 image requested
		// at 1000x700 the halves are 2000x1500: factor 1 passes, factor 2 gives 1000x750 and
		// passes, factor 4 gives 500x375 and fails, so the result is 4.
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 顺时针旋转 degrees 度；不需要旋转时返回原图。
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// degrees % 360 treats 0, 360 and -360 as needing no rotation.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "rotate out of memory");
			// Returning the unrotated input lets callers detect failure by comparing identity with
			// the input.
			return bitmap;
		}
	}
}
