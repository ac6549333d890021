/*
 * Fetches the server's latest version in the background and reports whether it is newer than the
 * installed versionName. The background step returns either an AppVersion or an Exception in one
 * Object, and the completion step dispatches on its type to onError, newVersion or noNewVersion.
 * callback is read only at completion, so setCallback may be called before or after check as long
 * as it comes before the result arrives. With no callback the result is dropped.
 */
package com.dormevio.zhiyue.android.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 在后台取服务器上的最新版本，与本应用的版本号比较，结果在主线程通知 Callback。
 */
public class VersionChecker {

	final ZhiyueModel zhiyueModel;
	final Context context;
	Callback callback;

	public interface Callback {
		void newVersion(String url, String version, String desc);

		void noNewVersion();

		void onError(Exception e);
	}

	public VersionChecker(ZhiyueModel zhiyueModel, Context context) {
		this.zhiyueModel = zhiyueModel;
		this.context = context;
	}

	public VersionChecker setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public void check() {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					AppVersion appVersion = zhiyueModel.appVerion();
					// A null answer is turned into an error, so the completion step has only two
					// result types to handle.
					if (appVersion == null) {
						return new Exception("no version info");
					}
					return appVersion;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (callback == null) {
					return;
				}
				if (result instanceof Exception) {
					callback.onError((Exception) result);
					return;
				}
				AppVersion appVersion = (AppVersion) result;
				String current;
				try {
					current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					callback.onError(e);
					return;
				}
				// Both a non-blank URL and a strictly greater remote version are needed; an equal
				// version, for example "2.0" against an installed "2.0.0", gives noNewVersion.
				if (StringUtils.isNotBlank(appVersion.getUrl())
						&& compareVersion(appVersion.getVersion(), current) > 0) {
					callback.newVersion(appVersion.getUrl(), appVersion.getVersion(), appVersion.getDesc());
				} else {
					callback.noNewVersion();
				}
			}
		}.execute();
	}

	/**
	 * 按点分的各段数字比较，例如 "1.10" 比 "1.9" 新；缺少的段当作 0，非数字段当作 0。
	 */
	static int compareVersion(String a, String b) {
		// A null version becomes no segments, so it compares as all zeros. For example, "2.0.1"
		// against "2.0" pads the second with 0 and returns 1 at the third segment.
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? parse(pa[i]) : 0;
			int vb = i < pb.length ? parse(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			// Unparseable segments such as "3-beta" count as 0, so "1.3-beta" compares equal to
			// "1.0".
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
