/*
 * Shows the welcome background and decides whether to start app initialization at once or to wait
 * for a login first. A non-VIP system, or a user who already is a VIP, goes straight to
 * enterWithoutLogin, which shows the loading indicator, runs SplashInitTask and arms a fallback
 * timer. Otherwise a login button is shown, and either a login result or a touch gesture leads
 * into the same path. The fallback timer opens the main screen only if ActivityManager still holds
 * this activity when it fires. The loading flag stops repeated touches from starting
 * initialization twice.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.SplashInitTask;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends ZhiyueActivity {

	private static final String TAG = "SplashActivity";
	private ZhiyueApplication application;
	private View loginButton;
	/**
	 * The same fetcher is handed to SplashInitTask and VipLogout, and its early-exit flag follows
	 * onResume and onPause.
	 */
	private ZhiyueScopedImageFetcher imageFetcher; // to flush.
	private Bitmap backGround = null;
	private SplashInitTask splashInitTask;
	private static final int REQUEST_CODE_LOGIN = 0x1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		init();
	}

	/**
	 * Loads the local clip list first and uses it only to pick the fallback delay: 60000 ms when
	 * no data came back, 3000 ms when a list was loaded.
	 */
	private void setDelayFinishSplash() {
		new LocalAppClipLoader(application).setCallback(new LocalAppClipLoader.Callback() {
			@Override
			public void handle(ClipMetaList data, Exception ex) {
				long timeout = 60 * 1000;
				if (data != null)
					timeout = 3 * 1000;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// containAndRemove returning false means the activity was already removed,
						// for example after onDestroy, so the timer does nothing rather than start
						// the main screen a second time.
						if (ActivityManager.getInstance().containAndRemove(SplashActivity.this)) {
							Log.d(TAG, "Splash timeout");
							ZhiyueEventTrace.startException(SplashActivity.this,"splash time out");
							MainActivityFactory.supperStart(SplashActivity.this, application, null, getArticleJson(), getDraft());
							SplashActivity.this.finish();
						} else {
							Log.d(TAG, "already start");
						}
					}
				}, timeout);
			}
		}).execute();
	}

	private String getArticleJson() {
		return SplashActivityFactory.getArticleJson(getIntent());
	}
	
	private String getDraft() {
		return SplashActivityFactory.getDraft(getIntent());
	}

	private void showLoading() {
		loading = true;
		View loadingField = ViewUtils.getLoadingField(this);
		loadingField.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		anim.setStartOffset(10);
		loadingField.startAnimation(anim);
	}

	private void hideLoading() {
		loading = false;
		ViewUtils.hideLoadingField(this);
	}

	private void init() {
		application = (ZhiyueApplication) getApplication();
		initWatermark();

		imageFetcher = application.createScopedImageFetcher();
		loginButton = findViewById(R.id.btn_login);
		boolean isVipSystem = application.isVipSystem();
		if (isVipSystem) {
			Log.d(TAG, "vip system");
			if (application.isVip()) {
				Log.d(TAG, "vip system is vip");
				enterWithoutLogin();
			} else {
				Log.d(TAG, "vip system not a vip");
				// On first use, VipLogout runs with the startup arguments and cover settings; this
				// happens whether or not the user later logs in.
				if (application.isFirstTime()) {
					Log.d(TAG, "vip system first time used");
					ZhiyueModel model = application.getZhiyueModel();
					String expectedUrl = application.appStartupArgs();
					DisplayMetrics dm = application.getDisplayMetrics();
					boolean isVip = application.needCover();

					new VipLogout(model, expectedUrl, isVip, dm, imageFetcher, this, application.isNav()).execute();
				} else {
					Log.d(TAG, "vip system, not the first time used");
				}

				// Clearing the loading flag here is what lets a later touch in onTouchEvent call
				// enterWithoutLogin.
				hideLoading();
				loginButton.setVisibility(View.VISIBLE);
				findViewById(R.id.hint).setVisibility(View.VISIBLE);
				findViewById(R.id.watermark).setVisibility(View.GONE);
				loginButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VipLoginActivity.startForResult(SplashActivity.this, REQUEST_CODE_LOGIN);
					}
				});
			}
		} else {
			enterWithoutLogin();
			Log.d(TAG, "not a vip system");
		}

		// These options are used only by the drawable fallback below, which decodes full pixels
		// rather than just the bounds.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = false;
		InputStream in = null;
		try {
			//从资源文件中读取背景图
			in = getAssets().open("raw/bg_welcome");
			backGround = ImageResizer.decodeStream(in);
		} catch (Exception e) {
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}

		if (backGround == null) {
			backGround = ImageResizer.decodeResource(getResources(), R.drawable.bg_welcome, decodeOptions);
		} else {
			Log.d(TAG, "read bg_welcom from assets success");
		}
		ImageView bg = (ImageView) findViewById(R.id.bg);
		bg.setImageDrawable(new BitmapDrawable(backGround));
	}

	private void initWatermark() {
		if (application.needWaterMark()) {
			findViewById(R.id.watermark).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.watermark).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			// Result 1 starts the main screen with the cover returned by the login screen. Result
			// 2 proceeds without a login. Any other code leaves the login screen in place.
			switch (resultCode) {
			case 1:
				CoverMeta cover = VipLoginActivity.getResultCoverMeta(data);
				MainActivityFactory.supperStart(SplashActivity.this, application, cover, getArticleJson(), getDraft());
				finish();
				break;
			case 2:
				enterWithoutLogin();
				break;
			}
			break;
		}
	}

	private void enterWithoutLogin() {
		Log.d(TAG, "enterWithoutLogin");
		findViewById(R.id.hint).setVisibility(View.GONE);
		initWatermark();
		showLoading();
		loginButton.setVisibility(View.GONE);
		// Kept in a field so that onDestroy can cancel it.
		splashInitTask = new SplashInitTask(this, application, imageFetcher);
		splashInitTask.execute();

		setDelayFinishSplash();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the fetcher to stop pending work and writes its cache out while the activity is
		// not visible.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				// Back ends the whole process, not just this screen, so no other activity is
				// shown.
				System.exit(0);
				handled = true;
			}
			break;
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels initialization if the splash screen goes away before it finishes.
		if (splashInitTask != null && !splashInitTask.isCancelled()) {
			splashInitTask.cancel(true);
		}

		// Frees the background bitmap's pixels. The null check keeps a second destroy from
		// recycling it again.
		if (backGround != null && !backGround.isRecycled()) {
			backGround.recycle();
			backGround = null;
		}

	}

	private boolean loading = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// A move or a lift on the login screen of a VIP system starts entry without a login;
		// showLoading sets loading, so later gestures are ignored.
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			if (application.isVipSystem() && !application.isVip()) {
				if (!loading)
					enterWithoutLogin();
			}
		}
		return super.onTouchEvent(event);
	}


}
