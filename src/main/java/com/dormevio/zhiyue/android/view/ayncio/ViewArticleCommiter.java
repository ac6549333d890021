/*
 * Passes type, source and article id to the model's viewArticle on a background thread. There is
 * no callback and no onPostExecute, so the Boolean result is never handed to any caller. Both
 * caught exceptions end as false.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

/**
 * Reports that an article was opened from a source (type "c": a clip). Failures are only logged.
 */
public class ViewArticleCommiter extends AsyncTask<Void, Void, Boolean> {

	final String type;
	final String source;
	final String articleId;
	final ZhiyueModel zhiyueModel;

	public ViewArticleCommiter(String type, String source, String articleId, ZhiyueModel zhiyueModel) {
		this.type = type;
		this.source = source;
		this.articleId = articleId;
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			return zhiyueModel.viewArticle(type, source, articleId);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		return false;
	}
}
