/*
 * Deletes a contribution in the background through ZhiyueModel.destoryContrib and hands the
 * resulting ActionMessage to an optional Callback when done. setCallback returns the task so the
 * call can be chained before execute.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 删除一条投稿，参数为投稿 id。回调总会收到答复，失败时 code 不为 0。
 */
public class DestoryPostAsyncTask extends AsyncTask<String, Void, ActionMessage> {

	private static final String TAG = "DestoryPostAsyncTask";

	final ZhiyueModel zhiyueModel;
	Callback callback;

	public DestoryPostAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public DestoryPostAsyncTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected ActionMessage doInBackground(String... params) {
		ActionMessage message = null;
		try {
			message = zhiyueModel.destoryContrib(params[0]);
		} catch (Exception e) {
			Log.e(TAG, "destory " + params[0] + " failed", e);
		}
		// A null reply and any exception both become code -1, so the callback never receives null.
		// Exactly one id is expected in params.
		return message != null ? message : new ActionMessage(-1, "删除失败");
	}

	@Override
	protected void onPostExecute(ActionMessage result) {
		if (callback != null) {
			callback.handle(result);
		}
	}

	public interface Callback {
		void handle(ActionMessage message);
	}
}
