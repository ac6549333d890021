/*
 * Abstract base activity for the main feed screen. On creation it reads the feed type, clip id and
 * title from the launching intent, builds the sliding menu and header buttons, and schedules the
 * cover popup and any article or draft jump carried by the intent. Feed data is loaded through
 * getCardLinkNew and getCardLinkMore, which either use in-memory data or start a GetCardLink
 * AsyncTask; that task calls the matching model manager in the background and passes results to
 * the abstract before/after/error hooks. reload and reloadMainPage change the shared dataType,
 * clipId and title, and a finished task whose captured type or clip no longer matches is ignored.
 * The cover popup can be dragged up, dismissed by a fling, or tapped below the banner to open its
 * clip feed.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.update.UpdateController;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public abstract class BaseMainActivity extends FrameActivity implements
		FrameActivity.FrameHeader3btn, IReLoadableMainActivity {
	private static final String LOG_TAG = BaseMainActivity.class.getName();

	/**
	 * Set to false when a "more" load returns zero or fewer items and reset to true at each new
	 * load; it is written from the background task, hence the synchronized accessors.
	 */
	private boolean hasMoreData = true;
	/**
	 * True from the start of a "more" task until that task posts its result or is cancelled.
	 */
	private boolean gettingMore = false;
	protected ZhiyueApplication application;
	private ZhiyueScopedImageFetcher imageFetcher;
	private LayoutInflater inflater;
	/**
	 * Feed kind: "userfeed", "appclip", "mylike" or "cover". It picks the model manager in the
	 * memory and task paths and is compared against each task's captured type when the task
	 * finishes.
	 */
	private String dataType;
	/**
	 * Defaults to an empty string; only clip and cover feeds use it, but every finished task still
	 * compares it.
	 */
	private String clipId;
	private String title;

	protected MainMenuController mainMenuController;

	// 封面弹窗
	private PopupWindow coverWindow;
	/**
	 * Cover shown as a popup over the feed; when null, showCoverWindow does nothing.
	 */
	private CoverMeta coverData;
	private GestureDetector coverStoryGestureDetector;
	protected DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Set while a scroll has moved the cover popup, so a release that no gesture handled snaps the
	 * popup back to offset 0; a fling clears it before dismissing.
	 */
	private boolean needRecoverCoverWindow = false;

	private View rootView;
	private View shadowCover;
	/**
	 * Touch Y above which a single tap on the cover opens the cover's clip feed; computed when the
	 * popup is shown.
	 */
	private float coverWindowClickFromY;

	ZhiyueModel zhiyueModel;

	/**
	 * Static, so it is shared by every instance: once set, later calls to checkNewVersion in the
	 * same process start no new update check.
	 */
	private static UpdateController updateController;

	/**
	 * Request code used when an article is opened for result from the "mylike" feed.
	 */
	protected static final int ARTICLE_STATUS_CHANGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first because checkNewVersion passes zhiyueModel, which init assigns.
		init();
		checkNewVersion(false);
	}

	/**
	 * Does nothing when the application reports no download directory; otherwise it creates and
	 * starts the shared controller, passing along whether the user asked for the check.
	 */
	private synchronized void checkNewVersion(boolean isManuallyCheck) {
		File downloadDir = ((ZhiyueApplication) getApplication())
				.getSystemManager().getDownloadDir();
		if (downloadDir != null) {
			Log.d(LOG_TAG, "download dir = " + downloadDir);

			if (updateController == null) {
				updateController = new UpdateController(zhiyueModel, this,
						downloadDir.toString());
				updateController.execute(isManuallyCheck);
			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the menu and dismisses the cover so neither is still open when the activity
		// returns; dismissing also starts the shadow fade-out.
		mainMenuController.closeMenu();
		if (coverWindow != null && coverWindow.isShowing())
			coverWindow.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the image fetcher run its work again after a pause; onPause flushes its cache.
		imageFetcher.setExitTasksEarly(false);
		if (mainMenuController != null) {
			mainMenuController.updateUserInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.flushCache();
	}

	public synchronized boolean isHasMoreData() {
		return hasMoreData;
	}

	public synchronized void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public synchronized boolean isGettingMore() {
		return gettingMore;
	}

	public synchronized void setGettingMore(boolean gettingMore) {
		this.gettingMore = gettingMore;
	}

	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getMainTitle() {
		return title;
	}

	public void setMainTitle(String title) {
		this.title = title;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	private ArticleInfoLoader articleInfoLoader;

	/**
	 * The application and model are set first because the article loader, the version check and
	 * jumpReference all use them.
	 */
	private void init() {
		application = (ZhiyueApplication) getApplication();
		application.setReLoadableMainActivity(this);
		zhiyueModel = application.getZhiyueModel();
		articleInfoLoader = new ArticleInfoLoader(zhiyueModel);
		// Each intent extra falls back to a default when absent: "userfeed" for the type and an
		// empty string for the clip id and title.
		dataType = MainActivityFactory.getDataType(getIntent()) == null ? "userfeed"
				: MainActivityFactory.getDataType(getIntent());
		clipId = MainActivityFactory.getClipId(getIntent()) == null ? ""
				: MainActivityFactory.getClipId(getIntent());
		title = MainActivityFactory.getTitle(getIntent()) == null ? ""
				: MainActivityFactory.getTitle(getIntent());
		imageFetcher = application.createScopedImageFetcher();
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Display metrics are filled here because the cover image is requested at full screen
		// width and height.
		coverData = MainActivityFactory.getCoverData(getIntent());
		coverStoryGestureDetector = new GestureDetector(
				new CoverWindowGestureDetectorListener());
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// rootView is the main page; showCoverWindow sizes the popup from its width and height and
		// adds the shadow layer to it.
		rootView = getWindow().getDecorView().findViewById(R.id.main_page);

		// A new sliding menu is built on every init, but the controller that drives it is created
		// only when none exists.
		menu = new SlidingMenu(this);
		if (mainMenuController == null)
			mainMenuController = new MainMenuController(this, menu,
					new MenuAction(this, this, 0));

		initHeader3Btn(R.string.app_name, R.drawable.ico_list,
				R.drawable.ico_allpost, R.drawable.ico_refresh);
		// The post button is hidden when posting is disabled; gotoContribList checks the same
		// flag, so the action does nothing even if reached another way.
		if (!application.isNeedPost()) {
			View post = this
					.findViewById(R.id.btn_header_right_0);
			post.setVisibility(View.GONE);
		}

		setTitleText();
		// A title image is loaded at 50×50 when the intent names one; otherwise the image view is
		// hidden.
		if (StringUtils.isNotBlank(MainActivityFactory.getImageId(getIntent())))
			imageFetcher.loadImage(
					MainActivityFactory.getImageId(getIntent()), 50, 50,
					vHeaderTitleImg);
		else
			vHeaderTitleImg.setVisibility(View.GONE);

		jumpReference(application, zhiyueModel,this, getString(R.string.app_name), articleInfoLoader);

		// Posted instead of called directly, so it runs after onCreate returns and rootView has
		// been laid out with its real size.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showCoverWindow();
			}
		}, 100);

		// On first launch the menu opens after 1 s and closes 1 s later as a hint, and the app is
		// then marked as used.
		if (application.isFirstTime()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mainMenuController.toggleMenu();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mainMenuController.closeMenu();
						}
					}, 1000);
					application.setUsed();
				}
			}, 1000);
		}

	}

	/**
	 * Static so any FrameActivity can reuse it. If the intent carries article JSON, after 200 ms
	 * the JSON is parsed, an Article is built and the article screen is opened. A parse failure
	 * returns silently, and a build failure is traced with the article id. A draft extra
	 * separately opens the draft screen after 200 ms, so both jumps can happen. A blank title
	 * becomes "文章页".
	 */
	public static void jumpReference(final ZhiyueApplication application,
			final ZhiyueModel zhiyueModel,
			final FrameActivity frameActivity, String title,
			final ArticleInfoLoader articleInfoLoader) {
		final String judgeTitle = StringUtils.isBlank(title) ? "文章页" : title;
		Intent i = frameActivity.getIntent();
		if (i != null) {
			final String articleJson = SplashActivityFactory.getArticleJson(i);
			if (StringUtils.isNotBlank(articleJson)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						VoArticleDetail articleDetail;
						try {
							articleDetail = articleInfoLoader
									.loadArticle(articleJson);
						} catch (DataParserException e) {
							return;
						}
						Article article = null;
						try {
							article = ArticleBuilder.make(articleDetail, null,
									application.getHtmlParserImpl(),
									zhiyueModel.getMaxWidthPixels());
						} catch (Exception e) {
							if (articleDetail != null) {
								ZhiyueEventTrace.foundArticleMakeException(
										articleDetail.getId(), e);
							}
							return;
						}
						CardMetaAtom cardMetaAtom = new CardMetaAtom(
								article.getItemId(), article, null);
						ArticleActivityFactory.start(frameActivity,
								judgeTitle, cardMetaAtom, true,
								article.getHref() == 1, false);
					}
				}, 200);
			}
			final String post = SplashActivityFactory
					.getDraft(i);
			if (!StringUtils.isBlank(post)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						DraftActivityFactory.start(frameActivity);
					}
				}, 200);
			}
		}
	}

	/**
	 * The user feed always shows the app name; every other type shows the stored title.
	 */
	private void setTitleText() {
		if (dataType.equalsIgnoreCase("userfeed"))
			this.setHeaderTitle(R.string.app_name);
		else
			this.setHeaderTitle(title);
	}

	/**
	 * Passing false for both flags skips memory and forces the not-local-first task, which for the
	 * user feed calls getNewRemote.
	 */
	public void goRefresh(View v) {
		getCardLinkNew(false, false);
	}

	public void gotoContribList(View v) {
		ZhiyueApplication application = (ZhiyueApplication) BaseMainActivity.this
				.getApplication();
		Log.d(LOG_TAG, "application.isNeedPost() = "
				+ application.isNeedPost());
		if (application.isNeedPost()) {
			Log.d(LOG_TAG, "gotoContribList CommunityActivity.start(this, false)");
			CommunityActivityFactory.start(this, false);
			BaseMainActivity.this.overridePendingTransition(
					R.anim.grow_from_middle, R.anim.shrink_to_middle);
		}
	}

	/**
	 * From the "mylike" feed the article is opened for result under the current title, so the
	 * status change can be returned; other feeds open it under the app name.
	 */
	public void gotoArticle(CardMetaAtom article) {
		boolean showLink = article.getArticle().getHref() == 1;

		if (getDataType().equalsIgnoreCase("mylike")) {
			ArticleActivityFactory.startForResult(this, getMainTitle(),
					article, true, showLink, false, ARTICLE_STATUS_CHANGE);
		} else {
			ArticleActivityFactory.start(BaseMainActivity.this,
					getString(R.string.app_name), article, true, showLink, false);
		}
	}

	@Override
	public void reload(CardLink.ShowType showType, String title,
			IReLoadableMainActivity.DataType dataType, String clipId) {
		// Maps the menu's enum onto the string types used everywhere else; any other value leaves
		// the page unchanged.
		switch (dataType) {
		case USER_FEED:
			reloadMainPage("userfeed", clipId, title);
			break;
		case CLIP_FEED:
			reloadMainPage("appclip", clipId, title);
			break;
		case MYLIKE_FEED:
			reloadMainPage("mylike", clipId, title);
			break;
		case COVER:
			reloadMainPage("cover", clipId, title);
			break;
		default:
			break;
		}
	}

	/**
	 * State is updated before the hooks and the load, so the task started at the end captures the
	 * new type and clip and its result passes the check in onPostExecute.
	 */
	public void reloadMainPage(String dataType, String clipId, String title) {
		setDataType(dataType);
		setClipId(clipId);
		setMainTitle(title);
		setTitle(title);
		beforeReloadPage();
		setTitleText();
		getCardLinkNew(true, true);
	}

	/**
	 * One field per task kind, so starting a task cancels only the previous task of the same kind.
	 */
	private GetCardLink newLocalFirstTask;
	private GetCardLink newNotLocalFirstTask;

	protected abstract void beforeReloadPage();

	protected abstract void beforeGetCardLinkNew();

	/**
	 * With useMemory, the flags are reset and beforeGetCardLinkNew runs here because the memory
	 * path skips the task. If memory is empty, the task's onPreExecute runs the hook again. For
	 * example, reloadMainPage with no cached data calls beforeGetCardLinkNew twice before the task
	 * runs.
	 */
	protected void getCardLinkNew(boolean localFirst, boolean useMemory) {
		CardLink cardLink = null;
		if (useMemory) {
			setHasMoreData(true);
			setGettingMore(false);
			beforeGetCardLinkNew();
			cardLink = getCardLinkNewFromMemory();
		}

		// Non-empty cached data is delivered at once as local data and no task starts; null or
		// empty data falls through to a task.
		if (cardLink != null && cardLink.size() > 0) {
			afterGetCardLinkNew(cardLink, true);
		} else if (localFirst) {
			if (newLocalFirstTask != null)
				newLocalFirstTask.cancel(true);
			// The new task captures dataType and clipId as they are now, not when it finishes.
			newLocalFirstTask = new GetCardLink("new", true,
					useMemory, dataType, clipId);
			newLocalFirstTask.execute();
		} else {
			if (newNotLocalFirstTask != null)
				newNotLocalFirstTask.cancel(true);
			newNotLocalFirstTask = new GetCardLink("new", false,
					useMemory, dataType, clipId);
			newNotLocalFirstTask.execute();
		}
	}

	protected abstract void afterGetCardLinkNew(CardLink cardLink,
			boolean fromLocal);

	/**
	 * Returns null for an unknown type, and for cover or appclip when clipId is blank.
	 */
	private CardLink getCardLinkNewFromMemory() {
		CardLink cardLink = null;
		if ("userfeed".equalsIgnoreCase(dataType)) {
			cardLink = ((ZhiyueApplication) getApplication()).getZhiyueModel()
					.getUserFeedManager().getData();
		} else if ("mylike".equalsIgnoreCase(dataType)) {
			cardLink = ((ZhiyueApplication) getApplication()).getZhiyueModel()
					.getMyLikedManager().getData();
		} else if (("cover".equalsIgnoreCase(dataType) || "appclip"
				.equalsIgnoreCase(dataType))
				&& StringUtils.isNotBlank(clipId)) {
			cardLink = ((ZhiyueApplication) getApplication()).getZhiyueModel()
					.getClipManager().getData(clipId);
		}
		return cardLink;
	}

	protected abstract void afterGetCardLinkNewError(Exception e);

	private GetCardLink moreTask;

	protected abstract void beforeGetCardLinkMore();

	/**
	 * Always goes to the model, never to memory, and cancels a "more" load that is still running.
	 */
	protected void getCardLinkMore() {
		if (moreTask != null)
			moreTask.cancel(true);
		moreTask = new GetCardLink("more", false, false,
				dataType, clipId);
		moreTask.execute();
	}

	protected abstract void afterGetCardLinkMore(Integer moreCount);

	protected abstract void afterGetCardLinkMoreError(Exception e);

	@Override
	protected void onDestroy() {
		// Cancels all three tasks; cancelled tasks skip every hook in onPostExecute.
		super.onDestroy();
		if (moreTask != null)
			moreTask.cancel(true);
		if (newNotLocalFirstTask != null)
			newNotLocalFirstTask.cancel(true);
		if (newLocalFirstTask != null)
			newLocalFirstTask.cancel(true);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		mainMenuController.toggleMenu();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		gotoContribList(v);
	}

	@Override
	public void btnActionHeaderRight1(View v) {
		goRefresh(v);
	}

	private long tmpTime = 0;

	/**
	 * Feeds of type "cover" use default key handling. For the others, back first dismisses the
	 * cover, then closes the menu, and only if neither was open does it count toward exit. tmpTime
	 * starts at 0, so the first press always shows the notice. A second press within 2000 ms stops
	 * the draft upload service and exits; for example, presses at t and t+1500 ms exit, but t+2500
	 * ms only shows the notice again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ("cover".equals(dataType)) {
			return super.onKeyDown(keyCode, event);
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (coverWindow != null && coverWindow.isShowing())
					coverWindow.dismiss();
				else {
					if (!mainMenuController.closeMenu()) {
						if (System.currentTimeMillis() - tmpTime > 2000) {
							MessageUtils.notifyReadyToExit(this);
							tmpTime = System.currentTimeMillis();
						} else {
							DraftUploadService.stopService(this);
							ActivityManager.getInstance().exit();
						}
					}
				}
				return true;
			} else
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Loads either a fresh feed ("new") or the next page ("more") for the type and clip captured
	 * at construction, keeping the result valid even if the activity's fields change meanwhile.
	 */
	private class GetCardLink extends
			AsyncTask<Void, Integer, CardLinkResult> {
		private String newOrMore;
		private boolean localFirst;
		private boolean useMemory;
		private String inDataType;
		private String inClipId;

		public GetCardLink(String newOrMore, boolean localFirst,
				boolean useMemory, String dataType, String clipId) {
			super();
			this.newOrMore = newOrMore;
			this.localFirst = localFirst;
			this.useMemory = useMemory;
			this.inDataType = dataType;
			this.inClipId = clipId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if ("new".equalsIgnoreCase(newOrMore)) {
				BaseMainActivity.this.setHasMoreData(true);
				BaseMainActivity.this.setGettingMore(false);
				beforeGetCardLinkNew();
			} else {
				BaseMainActivity.this.setGettingMore(true);
				beforeGetCardLinkMore();
			}
		}

		@Override
		protected CardLinkResult doInBackground(Void... params) {
			CardLinkResult result = new CardLinkResult();

			try {
				if (!isCancelled()) {
					if ("new".equalsIgnoreCase(newOrMore)) {
						result.cardLink = getNewCardLink(inDataType, inClipId,
								localFirst, useMemory);
					} else if ("more".equalsIgnoreCase(newOrMore)) {
						result.moreCount = getMoreCardLink(inDataType, inClipId);
					} else {
						result.exception = new Exception("error type");
					}
				} else {
					result.exception = new Exception("task canceled");
				}
			} catch (DataParserException e) {
				result.exception = e;
			} catch (HttpException e) {
				result.exception = e;
			} catch (GetClipFailedException e) {
				result.exception = e;
			} catch (NetworkUnusableException e) {
				result.exception = e;
			} catch (IOException e) {
				result.exception = e;
			}
			return result;
		}

		/**
		 * For the user feed, localFirst chooses getNew or getNewRemote; "mylike" and clip feeds
		 * always call getNew. Clip feeds are requested with the left-picture list type. An unknown
		 * type or a blank clip id returns null.
		 */
		private CardLink getNewCardLink(String dataType, String clipId,
				boolean localFirst, boolean useMemory)
				throws DataParserException, HttpException,
				GetClipFailedException, NetworkUnusableException, IOException {
			int loadIndex = 0;
			CardLink cardLink = null;

			if ("userfeed".equalsIgnoreCase(dataType)) {
				if (loadIndex == 0 || cardLink.size() == 0) {
					if (localFirst) {
						cardLink = ((ZhiyueApplication) getApplication())
								.getZhiyueModel().getUserFeedManager()
								.getNew();
					} else {
						cardLink = ((ZhiyueApplication) getApplication())
								.getZhiyueModel().getUserFeedManager()
								.getNewRemote();
					}
				}
			} else if ("mylike".equalsIgnoreCase(dataType)) {
				if (loadIndex == 0 || cardLink.size() == 0) {
					cardLink = ((ZhiyueApplication) getApplication())
							.getZhiyueModel().getMyLikedManager().getNew();
				}
			} else if (("cover".equalsIgnoreCase(dataType) || "appclip"
					.equalsIgnoreCase(dataType))
					&& StringUtils.isNotBlank(clipId)) {
				if (loadIndex == 0 || cardLink.size() == 0) {
					cardLink = ((ZhiyueApplication) getApplication())
							.getZhiyueModel().getClipManager()
							.getNew(clipId, CardLink.ShowType.LIEFTPIC_LIST);
				}
			}

			return cardLink;
		}

		/**
		 * Returns how many items were added. Here "appclip" is matched case-sensitively and the
		 * clip id only has to be non-null. Zero or less marks the feed as having no more data.
		 */
		private Integer getMoreCardLink(String dataType, String clipId)
				throws DataParserException, HttpException,
				GetClipFailedException, NetworkUnusableException, IOException {
			int resultCount = 0;
			if ("userfeed".equalsIgnoreCase(dataType)) {
				resultCount = ((ZhiyueApplication) getApplication())
						.getZhiyueModel().getUserFeedManager().getMore();
			} else if ("mylike".equalsIgnoreCase(dataType)) {
				resultCount = ((ZhiyueApplication) getApplication())
						.getZhiyueModel().getMyLikedManager().getMore();
			} else if (("cover".equalsIgnoreCase(dataType) || "appclip"
					.equals(dataType))
					&& clipId != null) {
				resultCount = ((ZhiyueApplication) getApplication())
						.getZhiyueModel().getClipManager()
						.getMore(clipId, CardLink.ShowType.LIEFTPIC_LIST);
			}

			if (resultCount <= 0)
				BaseMainActivity.this.setHasMoreData(false);
			return resultCount;
		}

		@Override
		protected void onPostExecute(CardLinkResult result) {
			if (!isCancelled() && (inDataType != null)
					&& inDataType.equals(getDataType()) && (inClipId != null)
					&& inClipId.equals(getClipId())) {

				// Every exception is traced except one whose message is exactly "task canceled",
				// ignoring case; a null message is traced.
				if (result.exception != null) {
					if (result.exception instanceof NetworkUnusableException) {
						ZhiyueEventTrace.startException(BaseMainActivity.this,
								"Main GetCardLink - "
										+ result.exception.getMessage());
					} else if (result.exception.getMessage() != null
							&& result.exception.getMessage().equalsIgnoreCase(
									"error type")) {
						ZhiyueEventTrace.startException(BaseMainActivity.this,
								"Main GetCardLink - "
										+ result.exception.getMessage());
					} else if (result.exception.getMessage() == null
							|| !result.exception.getMessage().equalsIgnoreCase(
									"task canceled")) {
						ZhiyueEventTrace.startException(BaseMainActivity.this,
								"Main GetCardLink - "
										+ result.exception.getMessage());
					}
				}

				super.onPostExecute(result);
				if ("new".equalsIgnoreCase(newOrMore)) {
					if (result.exception == null) {
						afterGetCardLinkNew(result.cardLink, false);
					} else {
						afterGetCardLinkNewError(result.exception);
					}
				} else if ("more".equalsIgnoreCase(newOrMore)) {
					// The flag is cleared before the hooks, so a hook may start the next page
					// right away.
					BaseMainActivity.this.setGettingMore(false);
					if (result.exception == null) {
						afterGetCardLinkMore(result.moreCount);
					} else {
						afterGetCardLinkMoreError(result.exception);
					}
				}
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if ("more".equalsIgnoreCase(newOrMore)) {
				BaseMainActivity.this.setGettingMore(false);
			}
		}

	}

	/**
	 * Holds the loaded feed for "new", the added count for "more", and a non-null exception on
	 * failure.
	 */
	private class CardLinkResult {
		CardLink cardLink;
		int moreCount;
		Exception exception;
	}

	/**
	 * Current upward offset of the cover popup in pixels; reset to 0 when the popup snaps back.
	 */
	private int delta;

	/**
	 * Runs only when cover data exists and the application wants a cover. A full-size shadow layer
	 * is added to the main page under a popup sized to rootView, and dismissing the popup fades
	 * the shadow out.
	 */
	private void showCoverWindow() {
		if (coverData != null
				&& ((ZhiyueApplication) this.getApplication()).needCover()) {
			RelativeLayout rl = new RelativeLayout(this);
			rl.setBackgroundResource(R.color.shadow_cover);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout mainPage = (RelativeLayout) rootView
					.findViewById(R.id.main_page);
			mainPage.addView(rl, lp);
			shadowCover = rl;
			shadowCover.setVisibility(View.VISIBLE);
			View coverView = getInflater().inflate(R.layout.cover, null);
			// Every event goes to the gesture detector. On ACTION_UP that no gesture handled, a
			// dragged popup returns to offset 0, and the event is still reported as handled.
			coverView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = coverStoryGestureDetector
							.onTouchEvent(event);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!result) {
							if (needRecoverCoverWindow
									&& coverWindow != null
									&& coverWindow.isShowing()) {
								delta = 0;
								coverWindow.update(0, 0, -1, -1);
							}
							result = true; // 到底 也算是处理了
						}
					}
					return result;
				}

			});
			TextView titleView = (TextView) coverView
					.findViewById(R.id.cover_title);
			titleView.setText(coverData.getName());
			ImageView iv = (ImageView) coverView.findViewById(R.id.cover_pic);
			if (StringUtils.isNotBlank(coverData.getImage()))
				getImageFetcher().loadImage(coverData.getImage(),
						displayMetrics.widthPixels,
						displayMetrics.heightPixels, iv);
			coverWindow = new PopupWindow(coverView, rootView.getWidth(),
					rootView.getHeight());
			coverWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							shadowCover
									.startAnimation(getShadowCoverOutAnimation());
						}
					});
			coverWindow.setClippingEnabled(false);
			coverWindow.setAnimationStyle(R.style.AnimationFade);
			coverWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			// The threshold is the screen height minus the root view height plus the banner
			// height. For example, a 1280 px screen, a 1230 px root and a 100 px banner give 150,
			// so only taps lower than Y 150 open the clip.
			coverWindowClickFromY = displayMetrics.heightPixels
					- rootView.getHeight()
					+ getResources().getDimensionPixelSize(
							R.dimen.banner_height);
		}

	}

	/**
	 * Fades from fully opaque to transparent over 1200 ms; fillAfter keeps it transparent until
	 * the end listener hides the layer.
	 */
	private Animation getShadowCoverOutAnimation() {
		Animation outAnimation = new AlphaAnimation(1.0f, 0.0f);
		outAnimation.setDuration(1200);
		outAnimation.setFillAfter(true);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shadowCover.setVisibility(View.GONE);
			}
		});

		return outAnimation;
	}

	private class CoverWindowGestureDetectorListener implements
			GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Clearing the flag stops the ACTION_UP handler from moving the popup back as it is
			// dismissed.
			needRecoverCoverWindow = false;
			closeCoverWindow();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean result = true;
			// Reporting false for missing events lets the ACTION_UP handler treat the gesture as
			// unhandled.
			if (e1 == null || e2 == null) {
				result = false;
			} else {
				// delta accumulates the upward drag (previous Y minus current Y per event). The
				// window is moved only while the total is non-negative, so it can be dragged up but
				// not below its start.
				delta = (int) (delta + distanceY);
				if (delta >= 0) {
					needRecoverCoverWindow = true;
					coverWindow.update(0, delta, -1, -1);
				}
			}
			return result;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean result = false;
			if (e.getY() > coverWindowClickFromY) {
				CardLink.ShowType showType = CardLink.ShowType
						.getType(coverData.getTemplate(), application.getDefaultShowType());
				reload(showType, coverData.getName(),
						IReLoadableMainActivity.DataType.CLIP_FEED,
						coverData.getId());
				result = true;
			}
			return result;
		}

		/**
		 * Dismissing the popup fires its dismiss listener, which starts the shadow fade-out.
		 */
		private void closeCoverWindow() {
			if (coverWindow != null)
				coverWindow.dismiss();
		}

	}

}
