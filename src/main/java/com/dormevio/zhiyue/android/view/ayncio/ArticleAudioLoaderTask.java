/*
 * Runs the model's audio fetch off the main thread and packs the outcome into a Result. The
 * callback, if one was set, receives that Result on the main thread once the task ends. Only an
 * HttpException is caught; it leaves the file null and sets a fixed user-facing error text.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.File;

import org.apache.http.HttpException;

/**
 * Fetches a comment's audio file by id (the model keeps it in the local audio directory).
 */
public class ArticleAudioLoaderTask extends AsyncTask<Void, Void, ArticleAudioLoaderTask.Result> {

	public static class Result {
		File file = null;
		String error = null;

		public File getFile() {
			return file;
		}

		public String getError() {
			return error;
		}
	}

	public static interface Callback {
		void handle(Result result);
	}

	final ZhiyueModel zhiyueModel;
	final String audioId;
	Callback callback;

	public ArticleAudioLoaderTask(ZhiyueModel zhiyueModel, String audioId) {
		this.zhiyueModel = zhiyueModel;
		this.audioId = audioId;
	}

	public ArticleAudioLoaderTask setCallBack(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			// If getAudio returns null without throwing, both fields stay null, so a caller cannot
			// rely on the error alone to spot a failure.
			result.file = zhiyueModel.getAudio(audioId);
		} catch (HttpException e) {
			e.printStackTrace();
			result.error = "音频下载失败";
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// The callback is set after construction through setCallBack; if it was never set, the
		// result is dropped.
		if (callback != null) {
			callback.handle(result);
		}
	}
}
