package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * Runs on a background thread after a startup, login or logout answer: takes the newest cover and
 * starts fetching its image at the size the cover window shows it, so the main screen can show
 * it at once. Returns null when there is no answer or no cover.
 */
public class CoverLoader {

	static final String TAG = "CoverLoader";

	final DisplayMetrics displayMetrics;
	final ZhiyueScopedImageFetcher imageFetcher;
	final Context context;
	final String from;

	public CoverLoader(DisplayMetrics displayMetrics, ZhiyueScopedImageFetcher imageFetcher,
			Context context, String from) {
		this.displayMetrics = displayMetrics;
		this.imageFetcher = imageFetcher;
		this.context = context;
		this.from = from;
	}

	public CoverMeta load(AppStartup appStartup) {
		// With no startup answer there is nothing to show, so the cover history is not read.
		if (appStartup == null) {
			return null;
		}
		// This cast requires the application class to be ZhiyueApplication.
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		CoverMetaList covers = null;
		// Any failure reading the history is logged under the caller's label and then treated as
		// no cover.
		try {
			covers = application.getZhiyueModel().getCoverManager().getCoverHistory();
		} catch (Exception e) {
			Log.e(TAG, from + " load cover failed", e);
		}
		if (covers == null || covers.size() == 0) {
			return null;
		}
		CoverMeta cover = covers.get(0);
		// Without a fetcher or an image path the cover is still returned, just not prefetched.
		if (imageFetcher != null && cover != null && StringUtils.isNotBlank(cover.getImage())) {
			// The status bar is left out of the height. For example, a 1920 px screen with a 75 px
			// bar requests a 1845 px tall image.
			int height = displayMetrics.heightPixels
					- application.getSystemManager().getStatBarHeight();
			imageFetcher.loadImageToLocal(ZhiyueUrl.genImageUrl0(cover.getImage(),
					displayMetrics.widthPixels, height));
		}
		return cover;
	}
}
