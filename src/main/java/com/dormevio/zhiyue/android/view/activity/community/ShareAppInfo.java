package com.dormevio.zhiyue.android.view.activity.community;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One installed activity that can handle a share intent: its package, its label and the intent
 * aimed at it.
 */
public class ShareAppInfo {

	private final String pkgName;
	private final String appLabel;
	private final Intent intent;

	public ShareAppInfo(String pkgName, String appLabel, Intent intent) {
		this.pkgName = pkgName;
		this.appLabel = appLabel;
		this.intent = intent;
	}

	/**
	 * Lists every activity that handles the given intent, each with a copy of the intent aimed at
	 * that activity.
	 */
	public static List<ShareAppInfo> collectAppInfo(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		List<ShareAppInfo> result = new ArrayList<ShareAppInfo>();
		// Callers always get a list, possibly empty, never null.
		if (resolveInfos == null) {
			return result;
		}
		for (ResolveInfo info : resolveInfos) {
			String pkgName = info.activityInfo.packageName;
			CharSequence label = info.loadLabel(pm);
			// One copy per entry, so setting the component changes neither the caller's intent nor
			// the other entries.
			Intent target = new Intent(intent);
			target.setComponent(new ComponentName(pkgName, info.activityInfo.name));
			// A missing label becomes an empty string, so entries built here never carry a null
			// label.
			result.add(new ShareAppInfo(pkgName, label != null ? label.toString() : "", target));
		}
		return result;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public Intent getIntent() {
		return intent;
	}
}
