/*
 * Runs a grid navigation screen: a ViewPager of menu pages plus a footer, both fed the app clip
 * list and sharing one scoped image fetcher and one MenuAction. onCreate builds both controllers
 * and hands the launch meta to an event controller, asking it to try a jump. It then loads app
 * clips local-first if the model has none, and schedules a delayed background update when app
 * startup did not succeed. Each time the clips change (loader callback, delayed update, or a
 * bind-state change seen in onResume), the pager is reset and the footer goes back to page 1.
 * onDestroy recycles the images, cancels the loader and unregisters the badge controller.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.GridMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.GridMenuPapersController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;

import java.io.IOException;
import java.io.InputStream;

public class GridMenuActivity extends FrameActivityBase implements
		IReLoadableMainActivity, ClipNavigator {

	private static final String TAG = "GridMenuActivity";
	/**
	 * Request code given to MenuAction; onActivityResult routes its result to
	 * ChattingActivity.onBindSnsActivityResult.
	 */
	protected static final int BIND_SNS_FOR_CHATTING = 1;
	/**
	 * Request code given to the chat vendor check callback; a result code equal to this same value
	 * counts as a completed bind.
	 */
	protected static final int REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG = 2;

	ChatVenderCheckCallback chatVenderCheckCallback;

	ZhiyueApplication application;
	ZhiyueScopedImageFetcher scopedImageFetcher;

	Bitmap bgGroundBitMap;
	AppClipsLoader appClipsLoaderTask;

	MainAttatchedEventController attatchedEventController;

	GridMenuPapersController menuPapersController;
	GridMenuFooterViewController menuFooterViewController;
	MenuAction menuAction;

	/**
	 * Time in ms of the last back press that showed the exit hint. At 0, the first press always
	 * shows the hint.
	 */
	long tmpTime = 0;

	/**
	 * Opens an article for a card. hasOwnContent is true only when href equals 1. The show type
	 * comes from the clip's template, with the app default passed as the fallback, and is the
	 * default outright when the atom has no clip. The article is flagged as grid for GRID or
	 * GRID_NO_TITLE.
	 */
	ArticleActivityFrame.GotoArticle gotoArticle = new ArticleActivityFrame.GotoArticle() {
		@Override
		public void gotoArticle(CardMetaAtom metaAtom) {
			boolean hasOwnContent = metaAtom.getArticle().getHref() == 1;
			CardLink.ShowType defaultShowType = application.getDefaultShowType();
			CardLink.ShowType showType = metaAtom.getClip() == null ? defaultShowType
					: CardLink.ShowType.getType(metaAtom.getClip().getMeta()
							.getTemplate(), defaultShowType);
			boolean currentTypeIsGrid = showType == CardLink.ShowType.GRID
					|| showType == CardLink.ShowType.GRID_NO_TITLE;
			ArticleActivityFactory.start(GridMenuActivity.this, "", metaAtom,
					true, hasOwnContent, currentTypeIsGrid);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_grid);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Called before the application field is assigned; it reads only assets, so it does not
		// depend on it.
		setBackGround();

		application = (ZhiyueApplication) this.getApplication();
		// One fetcher shared by the pager and footer controllers below.
		scopedImageFetcher = application.createScopedImageFetcher();

		menuAction = new MenuAction(this, this, BIND_SNS_FOR_CHATTING);
		ViewPager viewPager = (ViewPager) findViewById(R.id.nav_grid_pager);
		menuPapersController = new GridMenuPapersController(this,
				scopedImageFetcher, viewPager, menuAction);
		menuPapersController.setOnPageChangeListener(new PageChangeListener());

		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		menuFooterViewController = new GridMenuFooterViewController(footer,
				application, menuAction, scopedImageFetcher);
		// 更新检测
		application.checkNewVersion(this);

		MainMeta mainMeta = MainActivityFactory.readMeta(this,
				savedInstanceState, application);
		chatVenderCheckCallback = new ChatVenderCheckCallback(this,
				REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG);
		attatchedEventController = new MainAttatchedEventController(mainMeta,
				this, gotoArticle, this, chatVenderCheckCallback);
		// Runs after gotoArticle and the chat callback exist, because the event controller is
		// given both.
		attatchedEventController.tryJump();

		ClipMetaList appClips = application.getZhiyueModel().getAppClips();
		// A local-first load runs only when the model has no clips yet; tryUpdateAppClips runs
		// either way.
		if (appClips == null)
			reloadAppClipsPage();
		tryUpdateAppClips();
	}

	private void reloadAppClipsPage() {
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		// Cancels any earlier load so only the newest task's callback updates the views.
		if (appClipsLoaderTask != null)
			appClipsLoaderTask.cancel(true);
		Log.d(TAG, "reloadAppClipsPage() " + ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		appClipsLoaderTask = new AppClipsLoader(app.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, app.isNav()).setCallback(new AppClipsLoader.Callback() {

			@Override
			public void handle(Exception e, ClipMetaList data) {
				// On success the footer goes back to page 1 and the pager gets the new clips. A
				// null error with null data does nothing. Errors are traced either way, with a
				// network-specific message for NetworkUnusableException and a generic one
				// otherwise.
				if (e == null && data != null) {
					menuFooterViewController.setAppClipsPage(1);
					menuPapersController.resetAppClips(data);
				} else if (e != null) {
					if (e instanceof NetworkUnusableException) {
						ZhiyueEventTrace.startException(
								GridMenuActivity.this,
								"Menu getAppClips - " + e.getMessage());
						MessageUtils
								.notifyNetWorkUnusable(GridMenuActivity.this);
					} else {
						ZhiyueEventTrace.startException(
								GridMenuActivity.this,
								"Menu getAppClips - " + e.getMessage());
						MessageUtils
								.notifyGetAppclipsFailed(GridMenuActivity.this);
					}
				}
			}

		});
		appClipsLoaderTask.execute();
	}

	@Override
	public void reload(CardLink.ShowType show, String title, DataType dataType,
			String clipId) {
		Log.d(TAG, "title = " + title);
		Log.d(TAG, "showType = " + show);
		Log.d(TAG, "dataType = " + dataType);
		Log.d(TAG, "clipId = " + clipId);
		// Opens a fresh main frame with this meta, marked as not main, instead of changing this
		// screen.
		MainMeta mainMeta = new MainMeta();
		mainMeta.setTitle(title);
		mainMeta.setDataType(dataType);
		mainMeta.setShowType(show);
		mainMeta.setClipId(clipId);
		mainMeta.setMain(false);
		MainActivityFactory.startMainFrameNotOnlyPush(this, mainMeta);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		// Acts only when the bind status flag is set. It resets the pager with the model's current
		// clips, which may be null, and clears the flag so later resumes skip this.
		if (app.isBindStatChanged()) {
			Vendors vendors = app.getZhiyueModel().getVendors();
			if (vendors != null)
				menuFooterViewController.setUserInfo();
			ClipMetaList appClips = app.getZhiyueModel().getAppClips();
			menuPapersController.resetAppClips(appClips);
			menuFooterViewController.setAppClipsPage(1);
			app.setBindStatChanged(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Double-press exit. If more than 2000 ms have passed since the last hint, show the
			// hint and record the time; otherwise finish the application. Example: hint at
			// t=10000, next press at 11500 gives a gap of 1500, so the app exits. A press at 12500
			// gives 2500, so the hint shows again. Both paths return true, so back never reaches
			// the default handler.
			if (System.currentTimeMillis() - tmpTime > 2000) {
				MessageUtils.notifyReadyToExit(this);
				tmpTime = System.currentTimeMillis();
			} else {
				((ZhiyueApplication) getApplication()).finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.nav_grid_pager);
		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		// Recycles images held by child views of the pager and footer before the activity is torn
		// down.
		ImageWorker.recycleImageViewChilds(viewPager);
		ImageWorker.recycleImageViewChilds(footer);

		if (bgGroundBitMap != null && !bgGroundBitMap.isRecycled()) {
			bgGroundBitMap.recycle();
		}
		// Stops a running load so its callback does not touch views after destruction.
		if (appClipsLoaderTask != null && !appClipsLoaderTask.isCancelled()) {
			appClipsLoaderTask.cancel(true);
		}
		application.unregisterBadgeUpdateController();
		super.onDestroy();
	}

	private void setBackGround() {
		ImageView ivBackGroud = (ImageView) findViewById(R.id.nav_grid_bg);
		InputStream in = null;
		// Any open or decode failure is swallowed, leaving the bitmap null; the stream is still
		// closed in finally.
		try {
			in = getAssets().open("raw/nav_grid_bg.png");
			bgGroundBitMap = ImageResizer.decodeStream(in);
		} catch (Exception e) {
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		if (bgGroundBitMap != null)
			ivBackGroud.setImageBitmap(bgGroundBitMap);
		else
			Log.d(TAG, "load bgground failed");
	}

	private void tryUpdateAppClips() {
		final ZhiyueApplication application = (ZhiyueApplication) this
				.getApplication();
		// Only when app startup did not succeed. The check runs 30 * 1000 = 30000 ms later on a
		// Handler tied to the calling thread. The model check runs in the background and the
		// result is applied in onPostExecute.
		if (!application.isAppStartupSuccess()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							Log.d(TAG, "tryUpdateAppClips");
							return application
									.getZhiyueModel()
									.checkAndUpdateAppClips(application.isNav());
						}

						@Override
						protected void onPostExecute(Boolean changed) {
							if (changed) {
								Log.d(TAG, "appclips changed");
								ClipMetaList appClips = application
										.getZhiyueModel().getAppClips();
								// A change with no clips in the model leaves the views as they
								// are.
								if (appClips != null) {
									Log.d(TAG, "appclips refresh");
									menuPapersController.resetAppClips(appClips);
									menuFooterViewController
											.setAppClipsPage(1);
								}
							} else {
								Log.d(TAG, "appclips not changed");
							}
						}

					}.execute();
				}
			}, 30 * 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Routes bind results by request code. For the chat flag code, only a matching result code
		// triggers onBinded.
		if (requestCode == BIND_SNS_FOR_CHATTING) {
			ChattingActivity.onBindSnsActivityResult(this, resultCode, menuAction);
		} else if (requestCode == REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG) {
			if (resultCode == REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG)
				chatVenderCheckCallback.onBinded(null);
		}
	}

	@Override
	public void gotoClip(long clipId) {
		// When the model has no clips, null is passed on to MenuAction.
		ClipMetaList appClips = application.getZhiyueModel().getAppClips();
		menuAction.gotoClip(appClips == null ? null : appClips.getClip(clipId));
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Pager positions start at 0 and footer pages at 1, so position 0 shows page 1.
			menuFooterViewController.setCurrentPage(position + 1);
		}

	}

}
