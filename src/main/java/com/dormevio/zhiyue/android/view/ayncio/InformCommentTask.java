/*
 * Sends the report through the model's infoComment on a background thread and hands an Integer to
 * the callback on the main thread. The type value is passed to the model unchanged alongside the
 * comment id.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

/**
 * Reports a comment or a post to the server. The callback gets the server's code: 0 when the
 * report was taken, -1 when it could not be sent.
 */
public class InformCommentTask extends AsyncTask<Void, Void, Integer> {

	public static interface Callbak {
		void handle(Integer resultCode);
	}

	final ZhiyueModel zhiyueModel;
	final String commentId;
	final int type;
	Callbak callbak;

	public InformCommentTask(Context context, String commentId, int type, ZhiyueModel zhiyueModel) {
		this.commentId = commentId;
		this.type = type;
		this.zhiyueModel = zhiyueModel;
	}

	public InformCommentTask setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// A null message and both caught exceptions all fall through to -1, so the callback
			// cannot tell a network failure from a parse failure or an empty answer.
			ActionMessage actionMessage = zhiyueModel.infoComment(commentId, type);
			if (actionMessage != null) {
				return actionMessage.getCode();
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		super.onPostExecute(resultCode);
		// There is no isCancelled() check here, so a cancelled task that still reaches
		// onPostExecute calls back like any other.
		if (callbak != null) {
			callbak.handle(resultCode);
		}
	}
}
