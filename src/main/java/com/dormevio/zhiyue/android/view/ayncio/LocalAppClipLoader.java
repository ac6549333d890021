/*
 * Loads the app's clip list from local storage on a background thread and hands it to an optional
 * callback once the task ends. doInBackground first asks the shared model for the local clips. If
 * that yields nothing, it falls back to the application's built-in clip list, stores that list in
 * the model and clears the error. The Result pairs the list with any exception, so onPostExecute
 * can pass both to Callback.handle.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.List;

public class LocalAppClipLoader extends AsyncTask<Void, Void, LocalAppClipLoader.Result> {
	static final String TAG = "LocalAppClipLoader";
	public class Result {
		public ClipMetaList appClips;
		public Exception e;
	}
	public static interface Callback {
		public void handle(ClipMetaList appClips, Exception e);		
	}
	

	final ZhiyueApplication application;

	Callback callback;

	public LocalAppClipLoader(ZhiyueApplication application) {
		this.application = application;
	}

	public LocalAppClipLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		long start = System.currentTimeMillis();
		Log.d(TAG, "doInBackground");
		Result result = new Result();
		try {
			Log.d(TAG, "zhiyueModel.queryAppClips ContentProviderTemplateMethod.ExcuteType.LOCAL");
			result.appClips = zhiyueModel.queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav());
		} catch (Exception e) {
			e.printStackTrace();
			result.e = e;
		}finally {
			long cost =  System.currentTimeMillis() - start;
			Log.d(TAG, "cost = " + cost);
		}		
		
		// appClips is null here both when the query threw and when it returned null. If the
		// fallback list exists, the earlier exception is dropped, so the callback sees an error
		// only when both sources fail.
		if (result.appClips == null) {
			List<ClipMeta> clips = application.getComplierClips();
			if (clips != null) {
				result.appClips = new ClipMetaList(clips, application.isNav());
				zhiyueModel.setComplierAppClips(result.appClips);
				result.e = null;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.appClips, result.e);
		}
	}	
}
