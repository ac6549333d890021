/*
 * Logs a user in through the model in the background and, on success, records the VIP state in
 * user settings. doInBackground calls login, then loads a cover for the returned startup data when
 * a cover is needed and the task is not cancelled. Result carries the startup data, cover and any
 * exception to onPostExecute, which updates settings before calling the callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpException;

public class VipLogin extends AsyncTask<Void, Void, VipLogin.Result> {
	public static class Result{
		AppStartup appStartup  = null;
		CoverMeta coverMeta = null;
		Exception e = null;
	}
	
	/**
	 * Shared by every instance; it renders the VIP expiry in the device's default time zone.
	 */
	final static SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	final DisplayMetrics displayMetrics;
	final ZhiyueScopedImageFetcher imageFetcher;
	final Context context;
	final String userName;
	final String password;
	final String param;
	final boolean needCover;
	Callback callback;
	final ZhiyueModel zhiyueModel;
	final boolean navi;
	
	public static interface Callback{
		public void onResult(AppStartup appStartup, CoverMeta coverMeta, Exception e);
	}
	
	public VipLogin(ZhiyueModel zhiyueModel, String userName, String password, String param,
			boolean needCover, DisplayMetrics displayMetrics, ZhiyueScopedImageFetcher imageFetcher,
			Context context, boolean navi) {
		this.zhiyueModel = zhiyueModel;
		this.userName = userName;
		this.password = password;
		this.param = param;
		this.needCover = needCover;
		this.displayMetrics = displayMetrics;
		this.imageFetcher = imageFetcher;
		this.context = context;
		this.callback = null;
		this.navi = navi;
	}
	
	public VipLogin setCallback(Callback callback){
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result r = new Result();
		try {
			// Only HTTP and parse failures are caught and kept in the Result. On either,
			// appStartup stays null and no cover is loaded.
			r.appStartup = zhiyueModel.login(userName, password, param, navi);
		} catch (HttpException e) {
			e.printStackTrace();
			r.e = e;
		} catch (DataParserException e) {
			e.printStackTrace();
			r.e = e;
		}
		if (r.appStartup != null && !isCancelled() && needCover) {
			r.coverMeta = new CoverLoader(displayMetrics, imageFetcher, context,
					"login").load(r.appStartup);
		}
		return r;
	}

	@Override
	protected void onPostExecute(Result r) {
		super.onPostExecute(r);
		// Settings change only for an error-free login whose startup data has auth 0. In that case
		// the code stores the VIP flag, the user name and the expiry; for example, an expTime of 0
		// milliseconds formats as 1970-01-01 00:00:00 in a UTC zone.
		if(r.e == null && r.appStartup != null && r.appStartup.getAuth() == 0){
			UserSettings.getInstance(context).setVip(true);
			UserSettings.getInstance(context).setVipName(userName);
			long expTime = r.appStartup.getVipExpTime();
			UserSettings.getInstance(context).setVipExpiered(formater.format(new Date(expTime)));
			ZhiyueApplication app = (ZhiyueApplication) context
					.getApplicationContext();
			app.setNeedRefreshMainMenu(true);
		}
		// The callback also runs for failed logins, receiving the exception and null startup data.
		if(callback != null && !isCancelled()){
			callback.onResult(r.appStartup, r.coverMeta, r.e);		
		}
	}
}
