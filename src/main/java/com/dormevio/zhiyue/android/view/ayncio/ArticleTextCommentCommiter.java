/*
 * Posts a text comment on an article through the model, off the main thread, with the given
 * comment id and share flag. It then hands the server's ActionMessage and the original text to a
 * callback on the main thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

public class ArticleTextCommentCommiter extends AsyncTask<Void, Void, ActionMessage> {

	final ZhiyueModel zhiyueModel;
	final String text;
	final String commentId;
	final boolean share;
	final String articleId;
	
	Callback callback;
	
	public ArticleTextCommentCommiter(ZhiyueModel zhiyueModel, String articleId, String commentId, String text,
			boolean share) {
		this.zhiyueModel = zhiyueModel;
		this.text = text;
		this.commentId = commentId;
		this.share = share;
		this.articleId = articleId;
	}

	public ArticleTextCommentCommiter setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}
	
	@Override
	protected ActionMessage doInBackground(Void... params) {
		// An HttpException or DataParserException is printed and becomes a null result. The
		// callback then sees only a null actionMessage and cannot tell which failure happened.
		try {
			return zhiyueModel.commentArticle(articleId, commentId, text, share);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ActionMessage actionMessage) {
		super.onPostExecute(actionMessage);
		
		if (callback != null) {
			// The submitted text is passed back beside the response, so the caller has it in hand
			// whether or not the post succeeded.
			callback.handle(actionMessage, text);
		}
	}
	
	public static interface Callback {
		void handle(ActionMessage actionMessage, String text);
	}

}
