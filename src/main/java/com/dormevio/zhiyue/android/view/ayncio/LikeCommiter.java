package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;

import org.apache.http.HttpException;

/**
 * Commits a like (1), dislike (-1) or reset (0) of an article and hands the result code to the
 * callback: the model's value on success, -2 for a parse error, -1 for an HTTP error, -3 for an
 * unknown mode. A cancelled task does not call back.
 */
public class LikeCommiter extends AsyncTask<Void, Void, Integer> {

	public static interface Callbak {
		void handle(Integer resultCode);
	}

	final Article article;
	final int like;
	final boolean share;
	final ZhiyueModel zhiyueModel;
	Callbak callbak;

	public LikeCommiter(Article article, int like, boolean share, ZhiyueModel zhiyueModel) {
		this.article = article;
		this.like = like;
		this.share = share;
		this.zhiyueModel = zhiyueModel;
	}

	public LikeCommiter setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// Only 1, -1 and 0 reach the model; any other value skips it and ends at -3.
			switch (like) {
			case 1:
				// share matters only for a like; dislike and reset ignore it.
				return zhiyueModel.likeArticle(article, share);
			case -1:
				return zhiyueModel.dislikeArticle(article);
			case 0:
				return zhiyueModel.resetArticle(article);
			}
		} catch (DataParserException e) {
			e.printStackTrace();
			return -2;
		} catch (HttpException e) {
			e.printStackTrace();
			return -1;
		}
		return -3;
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		super.onPostExecute(resultCode);
		// After cancel() has been called, no code is delivered.
		if (callbak != null && !isCancelled()) {
			callbak.handle(resultCode);
		}
	}
}
