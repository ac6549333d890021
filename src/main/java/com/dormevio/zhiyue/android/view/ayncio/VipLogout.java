/*
 * Logs the user out through the model in the background and reports back with VipLogin's Result
 * and Callback types. After an error-free logout, onPostExecute clears the VIP flag in user
 * settings and marks the main menu for refresh. It then calls the callback unless the task was
 * cancelled.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import org.apache.http.HttpException;

public class VipLogout extends AsyncTask<Void, Void, VipLogin.Result> {
	final DisplayMetrics displayMetrics;
	final ZhiyueScopedImageFetcher imageFetcher;
	final Context context;
	final String param;
	final boolean needCover;
	VipLogin.Callback callback;
	final ZhiyueModel zhiyueModel;
	final boolean navi;
	
	public VipLogout(ZhiyueModel zhiyueModel, String param,
			boolean needCover, DisplayMetrics displayMetrics, ZhiyueScopedImageFetcher imageFetcher,
			Context context, boolean navi) {
		this.zhiyueModel = zhiyueModel;
		this.param = param;
		this.needCover = needCover;
		this.displayMetrics = displayMetrics;
		this.imageFetcher = imageFetcher;
		this.context = context;
		this.callback = null;
		this.navi = navi;
	}
	
	public VipLogout setCallback(VipLogin.Callback callback){
		this.callback = callback;
		return this;
	}

	@Override
	protected VipLogin.Result doInBackground(Void... params) {
		VipLogin.Result r = new VipLogin.Result();
		try {
			// Only HTTP and parse failures are caught; either one is kept in the Result and
			// prevents the settings change.
			r.appStartup = zhiyueModel.logout(param, navi);
		} catch (HttpException e) {
			e.printStackTrace();
			r.e = e;
		} catch (DataParserException e) {
			e.printStackTrace();
			r.e = e;
		}
		// 登出后丢弃启动信息，不加载封面
		r.appStartup = null;
		// Because appStartup was just set to null, this branch is skipped, and the callback always
		// receives null startup data and a null cover.
		if (r.appStartup != null && !isCancelled() && needCover) {
			r.coverMeta = new CoverLoader(displayMetrics, imageFetcher, context,
					"logout").load(r.appStartup);
		}
		return r;
	}

	@Override
	protected void onPostExecute(VipLogin.Result r) {
		super.onPostExecute(r);
		if(r.e == null){
			UserSettings.getInstance(context).setVip(false);
			ZhiyueApplication app = (ZhiyueApplication) context
					.getApplicationContext();
			app.setNeedRefreshMainMenu(true);
		}
		// Unlike VipLogin, success here depends only on the absence of an exception, not on the
		// startup data.
		if(callback != null && !isCancelled()){
			callback.onResult(r.appStartup, r.coverMeta, r.e);
		}
	}
}
