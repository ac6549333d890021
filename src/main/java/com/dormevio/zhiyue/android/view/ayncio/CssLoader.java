/*
 * Fetches the CSS file from the model in the background and passes it to an optional Callback. Any
 * exception is printed and becomes a null file, so the callback receives null on failure.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.File;

public class CssLoader extends AsyncTask<Void, Void, File> {
	final ZhiyueModel zhiyueModel;
	Callback callback = null;
	public CssLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public CssLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected File doInBackground(Void... params) {
		File cssFile = null;
		try {
			cssFile = zhiyueModel.getCssFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cssFile;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.handle(result);
	}

	public interface Callback {
		void handle(File result);
	}
}
