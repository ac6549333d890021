/*
 * Runs the startup work behind the splash screen, then moves on to the main screen. In the
 * background it initialises event tracing, reads the local clip list into the model and calls
 * appStartup. It records on the application whether startup succeeded and whether clips exist, and
 * loads a cover image when one is needed. onPostExecute opens the main activity with that cover
 * only if the splash activity is still held by the ActivityManager; otherwise it just logs a
 * timeout.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;

import java.io.IOException;

import org.apache.http.HttpException;

public class SplashInitTask extends AsyncTask<Void, Integer, CoverMeta> {
	final static String TAG = "SplashInitTask";
	final ZhiyueApplication application;
	final ZhiyueScopedImageFetcher imageFetcher;
	final ZhiyueActivity context;

	public SplashInitTask(ZhiyueActivity context, ZhiyueApplication application,
			ZhiyueScopedImageFetcher imageFetcher) {
		this.application = application;
		this.imageFetcher = imageFetcher;
		this.context = context;
	}

	@Override
	protected CoverMeta doInBackground(Void... params) {
		ZhiyueEventTrace.init(context);
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		long start = System.currentTimeMillis();
		Log.d(TAG, "doInBackground");
		try {
			Log.d(TAG, "zhiyueModel.queryAppClips ContentProviderTemplateMethod.ExcuteType.LOCAL");
			// The return value is ignored; the call is made for its effect on the model, which
			// getAppClips reads further down. Any failure is only printed, so startup continues
			// without local clips.
			zhiyueModel.queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav());
		} catch (GetAppClipsFailedException e1) {
			e1.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		} catch (NetworkUnusableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		AppStartup appStartup = null;
		try {
			// Only HTTP and parse failures are caught here. Each is traced and leaves appStartup
			// null, which marks the startup as failed below.
			appStartup = zhiyueModel.appStartup(application.appStartupArgs(), application.isNav());
			Log.d(TAG, "get startup");
		} catch (HttpException e) {
			ZhiyueEventTrace.startException(context, "appStartup - " + e.getMessage());
		} catch (DataParserException e) {
			ZhiyueEventTrace.startException(context, "appStartup - " + e.getMessage());
		}
		long cost = System.currentTimeMillis() - start;
		Log.d(TAG, "appStatup cost = " + cost);

		if (appStartup != null) {
			// cost is in milliseconds and integer division reports whole seconds, so 2500 ms is
			// traced as 2.
			ZhiyueEventTrace.startupSuccess(context, "success cost " + cost / 1000);
			application.setAppStartupSuccess(true);
		} else {
			ZhiyueEventTrace.startupSuccess(context, "failed cost " + cost / 1000);
			application.setAppStartupSuccess(false);
		}

		// 检查缓存中是否有应用内栏目，并记录结果
		ClipMetaList clips = zhiyueModel.getAppClips();
		if (clips == null || clips.size() <= 0) {
			application.setAppclipsExist(false);
		} else {
			application.setAppclipsExist(true);
		}

		CoverMeta cover = null;
		// 获取启动封面图片
		if (appStartup != null && !isCancelled() && application.needCover()) {
			cover = new CoverLoader(application.getDisplayMetrics(), imageFetcher,
					context, "appStartup ").load(appStartup);
		}

		// A cover is loaded only after a successful startup, when the task is not cancelled and
		// the application wants one. In every other case an empty CoverMeta is returned, so
		// onPostExecute never receives null.
		if (cover == null) {
			cover = new CoverMeta();
		}

		return cover;
	}

	@Override
	protected void onPostExecute(CoverMeta coverOrFeed) {
		Log.d(TAG, "onPostExecute");
		super.onPostExecute(coverOrFeed);
		ActivityManager manager = ActivityManager.getInstance();
		// The main activity is started only when containAndRemove returns true for the splash
		// activity; otherwise the task logs a timeout and leaves the screen as it is.
		if (manager.containAndRemove(context)) {// 完成装载
			Log.d(TAG, "Start successfull");
			context.finish();
			String articleJson = SplashActivityFactory.getArticleJson(context
					.getIntent());
			String draftJson = SplashActivityFactory.getDraft(context.getIntent());
			// The article and draft JSON carried in the splash intent are forwarded with the
			// cover. The splash is finished before the main activity starts, with a fade
			// transition.
			MainActivityFactory.supperStart(context, application, coverOrFeed,
					articleJson, draftJson);
			context.overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
		} else {
			Log.d(TAG, "Splash Init Task timeout");
		}
	}
}
