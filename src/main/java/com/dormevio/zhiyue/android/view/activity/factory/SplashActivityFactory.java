/*
 * Builds intents that reopen the splash activity, either to resume a draft or to show an article
 * from a notification, and reads their extras back. Both builders use FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;

public class SplashActivityFactory {

	public static final String KEY_DRAFT = "draft";
	public static final String KEY_ARTICLEJSON = "articleJson";

	/**
	 * 构造带草稿类型信息、启动SplashActivity的Intent
	 */
	public static Intent buildIntentFromDraft(Context context, Draft draft) {
		Intent notificationIntent = new Intent(context, SplashActivity.class);

		// The value stored is the key string itself, a marker that a draft is pending; the draft's
		// content is not put in the intent, only its class name under "clazz".
		notificationIntent.putExtra(KEY_DRAFT, KEY_DRAFT);
		notificationIntent.putExtra("clazz", draft.getClass().getName());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return notificationIntent;
	}

	/**
	 * A launcher-style intent with an explicit component in the given package carries the article
	 * JSON for the splash screen to pick up.
	 */
	public static Intent buildIntentFromNotify(String packageName, String articleJson) {
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(packageName, SplashActivity.class.getName());
		notificationIntent.setComponent(cn);
		// setFlags replaces any existing flags before the further flags are added;
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
		// activity.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		notificationIntent.putExtra(KEY_ARTICLEJSON, articleJson);

		return notificationIntent;
	}

	public static String getDraft(Intent intent) {
		return intent.getStringExtra(KEY_DRAFT);
	}

	public static String getArticleJson(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLEJSON);
	}

}
