/*
 * Wraps a Context to give the app's storage directories, display sizes, connectivity state and a
 * few package queries. Directory getters create their folder on demand. When external storage is
 * unavailable, the gallery falls back to internal storage and the download directory is null.
 */
package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.utils.FileUtils;

import java.io.File;

/**
 * 应用目录、屏幕、网络等系统信息
 */
public class SystemManagers {
	private static final String AUDIO_DIR = "audio";
	private static final String IMAGE_DIR = "images";
	private static final String GALLERY_DIR = "gallery";

	private final Context context;

	public SystemManagers(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 缓存目录，清除缓存时被清空
	 */
	public File getAppCacheDir() {
		return context.getCacheDir();
	}

	public long getAppCacheUsageSize() {
		return FileUtils.sizeOf(getAppCacheDir());
	}

	/**
	 * 录音和下载的语音
	 */
	public File getAppAudioDir() {
		return makeDir(new File(context.getFilesDir(), AUDIO_DIR));
	}

	/**
	 * 聊天图片
	 */
	public File getAppImageDir() {
		return makeDir(new File(context.getFilesDir(), IMAGE_DIR));
	}

	/**
	 * 拍照和选取的图片，放在外部存储上以便相机程序写入；外部存储不可用时放在应用目录
	 */
	public String getAppGalleryDir() {
		// getExternalFilesDir returns null when shared storage is unavailable, which triggers the
		// internal fallback.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), GALLERY_DIR);
		}
		return makeDir(dir).getAbsolutePath();
	}

	/**
	 * 新版本安装包的下载目录，外部存储不可用时为null
	 */
	public File getDownloadDir() {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// Unlike the gallery there is no internal fallback, so callers must handle null.
		return dir == null ? null : makeDir(dir);
	}

	/**
	 * Returns dir whether or not mkdirs succeeded.
	 */
	private static File makeDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	public int getDimensionPixelSize(int id) {
		return getDimensionPixelSize(context, id);
	}

	public static int getDimensionPixelSize(Context context, int id) {
		return context.getResources().getDimensionPixelSize(id);
	}

	/**
	 * 状态栏高度，取不到时为0
	 */
	public int getStatBarHeight() {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such resource, which gives a height of
		// 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 屏幕高度减去状态栏
	 */
	public int getUserFrameHeight() {
		// Example: a 1920-pixel-high display with a 72-pixel status bar gives 1848.
		return getDisplayMetrics().heightPixels - getStatBarHeight();
	}

	public LocationManager getLocationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean netWorkable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 文字按给定字号绘制时的高度（按换行符计行数）
	 */
	public static int getTextHeight(String text, float textSize, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(color);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// split with limit -1 keeps trailing empty strings, so "a\nb\n" counts 3 lines. null
		// counts as one line.
		int lines = text == null ? 1 : text.split("\n", -1).length;
		// Line height is descent minus ascent, since ascent is negative. The color does not affect
		// the result.
		return (fm.descent - fm.ascent) * lines;
	}

	public static boolean intentCanBeHandled(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		// Counts only activities that match with CATEGORY_DEFAULT, which are the ones
		// startActivity would consider.
		return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static int sdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
