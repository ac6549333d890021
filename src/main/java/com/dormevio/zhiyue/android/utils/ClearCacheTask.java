/*
 * Clears cached data from a settings screen behind a progress dialog that cannot be cancelled. The
 * background step records the trace event with the pre-clear size, empties the image cache through
 * the image fetcher, then deletes the entries of the app cache directory except image and style
 * ones. Any exception makes the result false, and the completion step dismisses the dialog and
 * shows a finished or error message.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.File;
import java.io.FileFilter;

/**
 * 设置页的清除缓存：清空图片缓存和应用缓存目录（保留样式文件），完成后提示。
 * 与ClearCacheDialogPreference中的同名内部类做同样的清理，但不经确认对话框，由设置页直接启动。
 */
public class ClearCacheTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String LOG_TAG = ClearCacheTask.class.getName();

	private final Activity activity;
	private final long cacheSize;
	private ProgressDialog progressDialog;

	/**
	 * @param cacheSize
	 *            清除前的缓存大小（字节），用于统计
	 */
	public ClearCacheTask(Activity activity, long cacheSize) {
		this.activity = activity;
		this.cacheSize = cacheSize;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getText(R.string.cleaning_cache));
		// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ZhiyueEventTrace.clearCache(activity, cacheSize);
		ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
		try {
			app.getInternalImageFetcher().clearCacheDirectly();
			FileUtils.cleanDirectory(app.getSystemManager().getAppCacheDir(), new FileFilter() {

				// Names are matched as substrings anywhere, so "main.css" and "css_old" are both
				// kept, and a kept directory keeps all its contents.
				@Override
				public boolean accept(File pathname) {
					// 图片缓存已由图片加载器清空，样式文件保留
					return !pathname.getName().contains(".images") && !pathname.getName().contains("css");
				}
			});
			// The result is true only when both clears finished without throwing.
			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		ViewUtils.showAlertDialog(activity, result ? R.string.finish_cleaning_cache : R.string.has_error, null);
	}
}
