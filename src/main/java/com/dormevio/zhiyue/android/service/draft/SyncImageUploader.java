/*
 * Compresses a local image into a cached JPEG in the temp directory and passes the file to an
 * IImageUploader on the calling thread. execute wraps any reply or failure into a Result. Its
 * postResult always holds an ActionMessage and the size of the file that was sent, so callers
 * check the code instead of catching exceptions.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 在当前线程压缩并上传一张本地图片。
 */
public class SyncImageUploader {

	private static final String TAG = "SyncImageUploader";

	/** 压缩后图片长边的上限 */
	private static final int MAX_SIZE = 1024;
	private static final int JPEG_QUALITY = 80;

	public static class Result {
		/** 上传的答复和发送的字节数；失败时答复的 code 不为 0 */
		public ImagePostResult postResult;
		/** 上传方式返回的对象，失败时为 null */
		public Object returned;
	}

	final IImageUploader uploader;

	public SyncImageUploader(IImageUploader uploader) {
		this.uploader = uploader;
	}

	/**
	 * 压缩后上传（压缩失败时上传原图）。总是返回结果，失败不抛出异常。
	 */
	public Result execute(String imagePath, int rotate) {
		Result result = new Result();
		File file = new File(imagePath);
		ActionMessage actionMessage = null;
		try {
			File compressed = null;
			try {
				compressed = compressImage(file);
			} catch (IOException e) {
				Log.e(TAG, "compress " + imagePath + " failed", e);
			}
			// When compression fails or the file is not an image, the original file is uploaded
			// unchanged.
			if (compressed != null) {
				file = compressed;
			}
			result.returned = uploader.upload(file.getAbsolutePath(), rotate);
			if (result.returned instanceof ActionMessage) {
				actionMessage = (ActionMessage) result.returned;
			} else if (result.returned != null) {
				actionMessage = new ActionMessage(0, "");
			}
		} catch (Exception e) {
			Log.e(TAG, "upload " + imagePath + " failed", e);
			result.returned = null;
		}
		if (actionMessage == null) {
			actionMessage = new ActionMessage(-1, "图片上传失败");
		}
		// This is the length of the file actually sent, compressed or original, and 0 if that file
		// does not exist.
		result.postResult = new ImagePostResult(actionMessage, file.length());
		return result;
	}

	/**
	 * 把图片缩小到长边不超过 1024 并存为 JPEG（临时目录，同一文件重复压缩时复用）。
	 * 不是图片时返回 null。
	 */
	public static File compressImage(File file) throws IOException {
		String path = file.getAbsolutePath();
		BitmapFactory.Options bounds = ImageResizer.decodeBitmapSizeFromFile(path);
		// Nonpositive bounds are taken to mean the file is not an image, so the caller uploads the
		// original.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		// The cache name hashes the path together with the last-modified time. An edited file
		// therefore gets a new name, while repeat uploads of an unchanged file reuse the earlier
		// output.
		File outFile = new File(System.getProperty("java.io.tmpdir"), "upload_"
				+ ImageCache.hashKeyForDisk(path + "@" + file.lastModified()) + ".jpg");
		if (outFile.exists() && outFile.length() > 0) {
			return outFile;
		}

		// The decoded bitmap may still be larger than MAX_SIZE, so an exact scale follows. A
		// 3000x2000 result gives a scale of 1024/3000, about 0.341, and ends as 1024x683.
		Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(path, MAX_SIZE, MAX_SIZE);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > MAX_SIZE) {
			float scale = MAX_SIZE / (float) longSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap can return the same bitmap, and recycling it then would free the
			// one still in use.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}

		// Written to a .tmp file and then renamed, so the cache check above never sees a partly
		// written JPEG.
		File tmp = new File(outFile.getPath() + ".tmp");
		OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp));
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
				throw new IOException("cannot compress " + path);
			}
		} finally {
			os.close();
			bitmap.recycle();
		}
		if (!tmp.renameTo(outFile)) {
			tmp.delete();
			throw new IOException("cannot write " + outFile);
		}
		return outFile;
	}
}
