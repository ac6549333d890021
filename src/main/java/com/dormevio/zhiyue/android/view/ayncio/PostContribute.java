/*
 * Reads the user's vendor targets, then sends the text and image id through the model's
 * postContribute on a background thread. Each failure becomes an ActionMessage with code -1 and a
 * fixed message, so doInBackground never returns null. The callback runs on the main thread and is
 * skipped when the task was cancelled or no callback was set.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;

import org.apache.http.HttpException;

/**
 * Posts a contribution (text and an uploaded image id), shared to the user's bound vendors. The
 * callback always gets a message: on failure one with code -1 and the reason.
 */
public class PostContribute extends AsyncTask<Void, Void, ActionMessage> {

	public static interface Callback {
		void handle(ActionMessage actionMessage);
	}

	final ZhiyueModel zhiyueModel;
	final String imageId;
	final String text;
	Callback callback;

	public PostContribute(ZhiyueModel zhiyueModel, String imageId, String text) {
		this.zhiyueModel = zhiyueModel;
		this.imageId = imageId;
		this.text = text;
	}

	public PostContribute setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected ActionMessage doInBackground(Void... params) {
		Vendors vendors = zhiyueModel.getVendors();
		// Without vendors the targets string is empty, and the post is still sent with that empty
		// target list.
		String targets = vendors != null ? vendors.getTarget() : "";
		try {
			ActionMessage actionMessage = zhiyueModel.postContribute(text, imageId, targets);
			// A null answer from the model counts as a failure with its own message, separate from
			// the network and data-error messages below.
			if (actionMessage != null) {
				return actionMessage;
			}
			return new ActionMessage(-1, "投稿失败");
		} catch (HttpException e) {
			e.printStackTrace();
			return new ActionMessage(-1, "网络不给力，投稿失败");
		} catch (DataParserException e) {
			e.printStackTrace();
			return new ActionMessage(-1, "数据错误，投稿失败");
		}
	}

	@Override
	protected void onPostExecute(ActionMessage actionMessage) {
		super.onPostExecute(actionMessage);
		// The isCancelled() check keeps a late result from reaching a screen that asked to stop
		// the task.
		if (callback != null && !isCancelled()) {
			callback.handle(actionMessage);
		}
	}
}
