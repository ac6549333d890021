/*
 * Launches CommentActivity with a comment list, user stats and article stats, each turned into a
 * JSON string by JsonWriter, plus the article id as a plain string. The getInput readers reverse
 * this with JsonParser. If serialization fails, buildIntent returns null and both start methods
 * skip the launch silently. Parse failures differ by reader: the comment list falls back to an
 * empty list, and the two stat readers fall back to null.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentActivityFactory {
	/**
	 * Extra names shared by buildIntent and the getInput readers; the writer and reader must use
	 * the same values.
	 */
	private static String BOUNDLE_COMMENTS = "comments";
	private static String BOUNDLE_USER_STAT = "userStat";
	private static String BOUNDLE_ARTICLEID = "articleId";
	private static String BOUNDLE_ARTICLE_STAT = "articleStat";

	/**
	 * When serialization fails nothing is launched, and the caller gets no signal.
	 */
	public static void start(Context packageContext, List<ArticleComment> comments, UserStat userStat,
			String articleId, ArticleStat articleStat) {
		Intent intent = buildIntent(packageContext, comments, userStat, articleId, articleStat);
		if (intent != null)
			packageContext.startActivity(intent);
	}

	public static void startForResult(Activity packageContext, List<ArticleComment> comments, UserStat userStat,
			String articleId, ArticleStat articleStat, int requestCode) {
		Intent intent = buildIntent(packageContext, comments, userStat, articleId, articleStat);
		if (intent != null)
			packageContext.startActivityForResult(intent, requestCode);
	}

	/**
	 * On a parse failure the reader returns an empty list, so callers can iterate without a null
	 * check, unlike with the stat readers.
	 */
	public static List<ArticleComment> getInputComments(Intent intent) {
		String jsonComments = intent.getStringExtra(BOUNDLE_COMMENTS);
		List<ArticleComment> commentList = null;
		try {
			commentList = JsonParser.getArrayEx(jsonComments, ArticleComment.class);
		} catch (DataParserException e) {
			e.printStackTrace();
			commentList = new ArrayList<ArticleComment>();
		}
		return commentList;
	}

	/**
	 * On a parse failure this returns null, so callers must handle a missing UserStat.
	 */
	public static UserStat getInputUserStat(Intent intent) {
		String jsonUserStat = intent.getStringExtra(BOUNDLE_USER_STAT);
		UserStat userStat = null;
		try {
			userStat = JsonParser.getValueEx(jsonUserStat, UserStat.class);
		} catch (DataParserException e) {
			e.printStackTrace();
			userStat = null;
		}
		return userStat;
	}

	/**
	 * Like getInputUserStat, a parse failure yields null.
	 */
	public static ArticleStat getInputArticleStat(Intent intent) {
		String jsonArticleStat = intent.getStringExtra(BOUNDLE_ARTICLE_STAT);
		ArticleStat articleStat = null;
		try {
			articleStat = JsonParser.getValueEx(jsonArticleStat, ArticleStat.class);
		} catch (DataParserException e) {
			e.printStackTrace();
			articleStat = null;
		}
		return articleStat;
	}

	public static String getInputArticleId(Intent intent) {
		return intent.getStringExtra(BOUNDLE_ARTICLEID);
	}

	/**
	 * All three values are serialized before any extra is added, so a failure in any one of them
	 * returns null rather than a partly filled intent. The article id is stored raw, not as JSON.
	 */
	private static Intent buildIntent(Context packageContext, List<ArticleComment> comments, UserStat userStat,
			String articleId, ArticleStat articleStat) {
		Intent intent = new Intent(packageContext, CommentActivity.class);
		try {
			String jsonComments = JsonWriter.writeValue(comments);
			String jsonUserStat = JsonWriter.writeValue(userStat);
			String jsonArticleStat = JsonWriter.writeValue(articleStat);
			intent.putExtra(BOUNDLE_COMMENTS, jsonComments);
			intent.putExtra(BOUNDLE_USER_STAT, jsonUserStat);
			intent.putExtra(BOUNDLE_ARTICLEID, articleId);
			intent.putExtra(BOUNDLE_ARTICLE_STAT, jsonArticleStat);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
			return null;
		}
		return intent;
	}

}
