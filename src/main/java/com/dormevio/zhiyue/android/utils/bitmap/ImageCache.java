/*
 * Picks the disk cache directory and maps image URLs to file names in it. A name is the key's MD5
 * hash, or its hashCode when no hash is available, followed by ".jpg".
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.os.Environment;

import com.dormevio.zhiyue.android.utils.MD5String;

import java.io.File;

/**
 * 图片磁盘缓存的目录与文件名规则。文件名为 hashKeyForDisk(url) 加 ".jpg"，
 * ArticleImageUrlBuilder 和 ChattingMessageManager 依赖同一规则找到缓存文件。
 */
public class ImageCache {

	/**
	 * 外部存储可用时取外部缓存目录，否则取内部缓存目录，下面的 uniqueName 子目录不存在时创建。
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		// External cache is chosen only when storage is mounted. getExternalCacheDir can still
		// return null, which falls back to the internal cache.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File dir = new File(cacheDir, uniqueName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * key 的 MD5（32位小写十六进制），无法计算时退回 hashCode。
	 */
	public static String hashKeyForDisk(String key) {
		String md5 = MD5String.getMD5(key);
		// A null hash falls back to the decimal hashCode, which can be negative and therefore
		// start with "-".
		return md5 != null ? md5 : String.valueOf(key.hashCode());
	}

	static String diskFileName(String url) {
		return hashKeyForDisk(url) + ".jpg";
	}
}
