/*
 * Fetches article comments from the model's clip manager off the main thread, using the article
 * id, next value and source filter given at construction. It then hands the list or the exception
 * to a callback. Any exception from the fetch is caught and stored in the Result, so nothing
 * escapes the background thread. If the task was cancelled, the callback is skipped, so a caller
 * can drop a stale load without getting its result.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

import java.util.List;

import org.apache.http.HttpException;

public class ArticleCommentLoader extends AsyncTask<Void, Void, ArticleCommentLoader.Result> {

	final ZhiyueModel zhiyueModel;
	final String articleId;
	final String next;
	final int source_filter;
	Callback callback;
	
	
	public ArticleCommentLoader(ZhiyueModel zhiyueModel, String articleId, String next, int source_filter) {
		this.zhiyueModel = zhiyueModel;
		this.articleId = articleId;
		this.source_filter = source_filter;
		this.next = next;
	}
	
	public ArticleCommentLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Result doInBackground(Void... params) {
	
		Result result = new Result();
		try {
			result.comments = zhiyueModel.getClipManager().getArticleComment(articleId, next, source_filter);
		} catch (DataParserException e) {
			result.exception = e;
			e.printStackTrace();
		} catch (HttpException e) {
			result.exception = e;
			e.printStackTrace();
		} catch (Exception e) {
			result.exception = e;
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		// The isCancelled check is what stops a cancelled load from reaching the callback.
		if (callback != null && !isCancelled()) {
			callback.handle(result.comments, result.exception);
		}
	}
	
	public static interface Callback {
		void handle(List<ArticleComment> comments, Exception exception);
	}
	
	public static class Result {
		public List<ArticleComment> comments;
		public Exception exception;
	}
}
