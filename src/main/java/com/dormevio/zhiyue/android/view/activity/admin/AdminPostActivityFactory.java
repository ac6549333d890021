/*
 * Builds the intent that opens AdminPostActivity: the draft is serialized to JSON under one extra
 * and its kind under another as an AdminSource ordinal, and getSource and getJson read the same
 * keys back for the activity. Serialization failures reach the caller as JsonFormaterException,
 * before any activity is started.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * Helper Factory
 */
public class AdminPostActivityFactory {

	private static final String SOURCE = "source";

	private static final String JSON = "json";

	public static int getSource(Intent intent) {
		return intent.getIntExtra(SOURCE, 0);
	}

	public static String getJson(Intent intent) {
		return intent.getStringExtra(JSON);
	}

	public static void startArticleDraft(Context context, ArticleDraft postDraft)
			throws JsonFormaterException {
		Intent intent = new Intent(context, AdminPostActivity.class);

		intent.putExtra(SOURCE, AdminSource.article.ordinal());
		intent.putExtra(JSON, JsonWriter.writeValue(postDraft));

		context.startActivity(intent);
	}

	public static void startArticlePostDraft(Context context,
			ArticlePostDraft postDraft) throws JsonFormaterException {
		Intent intent = new Intent(context, AdminPostActivity.class);

		intent.putExtra(SOURCE, AdminSource.article_post.ordinal());
		intent.putExtra(JSON, JsonWriter.writeValue(postDraft));

		context.startActivity(intent);
	}

	/**
	 * Stored by ordinal, and a missing extra reads as 0, meaning article, so reordering these
	 * constants changes how existing intents are read.
	 */
	public enum AdminSource {
		article, article_post
	}
}
