/*
 * Downloads an update package in the background and hands it to the system installer. update
 * builds the target path from downloadDir and the package name, and FileUtils.download writes the
 * file through zhiyueModel. When the download finishes, the code either shows a failure toast or
 * starts an ACTION_VIEW intent for the file with the package-archive type.
 */
package com.dormevio.zhiyue.android.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.File;

/**
 * 在后台把新版本安装包下载到指定目录，完成后打开系统安装界面。
 */
public class AppUpdater {

	private static final String TAG = "AppUpdater";

	final String url;
	final String desc;
	final ZhiyueModel zhiyueModel;
	final Context context;

	public AppUpdater(String url, String desc, ZhiyueModel zhiyueModel, Context context) {
		this.url = url;
		this.desc = desc;
		this.zhiyueModel = zhiyueModel;
		this.context = context;
	}

	public void update(String downloadDir) {
		// The file is named after the package, so each update reuses the same path; download
		// replaces an existing file there only after a non-empty download.
		final File apkFile = new File(downloadDir, context.getPackageName() + ".apk");
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return FileUtils.download(zhiyueModel, url, apkFile);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (!success) {
					Toast.makeText(context, "更新下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// This flag is required when an activity is started from a Context that is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "cannot start installer", e);
					Toast.makeText(context, "新版本已下载到 " + apkFile.getPath(), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
