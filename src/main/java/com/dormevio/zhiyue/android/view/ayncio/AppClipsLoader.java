/*
 * Loads the app's clip list off the main thread by calling queryAppClips on the model with the
 * given execute type and navigation flag. It then hands the list or the failure to an optional
 * callback on the main thread. Each of the five checked exceptions the query declares is caught,
 * printed and stored in the Result. The exception is therefore null whenever the query returned
 * normally, and the list stays null whenever an exception was stored.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.io.IOException;

import org.apache.http.HttpException;

public class AppClipsLoader extends AsyncTask<Void, Void, AppClipsLoader.Result> {

	final ZhiyueModel zhiyueModel;
	final ContentProviderTemplateMethod.ExcuteType type;
	Callback callback;
	final boolean navi;
	
	public AppClipsLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType type, boolean navi) {
		this.zhiyueModel = zhiyueModel;
		this.type = type;
		this.navi = navi;
	}
	
	/**
	 * Returns this so the call can be chained before execute(). Set it before the task finishes,
	 * because onPostExecute reads the field only then.
	 */
	public AppClipsLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}
	
	@Override
	protected Result doInBackground(Void... params) {
		
		Result result = new Result();
		
		result.e = null;
		try {
			result.appClips = zhiyueModel.queryAppClips(type, navi);
		} catch (GetAppClipsFailedException e) {
			result.e = e;
			e.printStackTrace();
		} catch (HttpException e) {
			result.e = e;
			e.printStackTrace();
		} catch (DataParserException e) {
			result.e = e;
			e.printStackTrace();
		} catch (NetworkUnusableException e) {
			result.e = e;
			e.printStackTrace();
		} catch (IOException e) {
			result.e = e;
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		// With no callback set, the result is simply dropped.
		if(callback != null) {
			callback.handle(result.e, result.appClips);
		}
	}
	
	public static interface Callback {
		void handle(Exception e, ClipMetaList appClips);
	}
	
	/**
	 * A plain holder passed from doInBackground to onPostExecute.
	 */
	public static class Result {
		ClipMetaList appClips;
		Exception e;
	}
}
