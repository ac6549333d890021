/*
 * Hosts a content screen. It reads a MainMeta naming the clip, title, data type and show type,
 * builds a shared MainFrameContext, and loads a frame event for the show type into the
 * main_content container. Frame events are created on first use and cached, one per show type. All
 * of them share the same fetcher, meta, context, container and refresh status. When the meta marks
 * this as the main screen, the activity also owns the sliding menu, the chat badge controller, the
 * start-up jump controller and a double-press back exit; otherwise the left header button acts as
 * back. Activity results for article status changes and chat binding are routed back to the
 * current frame or to the chat helpers.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MessageUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.admin.AdminPostActivityFactory;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.card.MainCardFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.grid.MainGridFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BadgeUpdateController;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.widget.BadgeView;
import com.slidingmenu.lib.SlidingMenu;

public class MainFrameActivity extends FrameActivity implements
		FrameActivity.FrameHeader3btn, IReLoadableMainActivity, ClipNavigator {

	protected static final String TAG = "MainFrameActivity";

	/** 用户在文章页操作文章状态后，通知主页刷新列表 */
	protected static final int ARTICLE_STATUS_CHANGE = 1;
	protected static final int BIND_SNS_FOR_CHATTING = 2;
	/**
	 * Request code given to the chat vendor check callback; onActivityResult calls its onBinded
	 * only when this request returns result code 2.
	 */
	protected static final int REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG = 3;

	/**
	 * True while onCreate runs, so the first reload treats its frame as new and never reuses an
	 * old one.
	 */
	private boolean initializing = true;

	/**
	 * One refresh status shared by every frame event. The refresh button starts a refresh only
	 * when this status reports it was not already refreshing.
	 */
	private IMainFrameStatus frameStatus = new IMainFrameStatus();

	private MainMeta metaData;
	protected ViewGroup contentRoot;

	protected MainFrameContext context;

	protected CardLinkFetcher dataFetcher;

	protected MainListFrameEvent listPicLeftFrameEvent = null;
	protected MainListFrameEvent listPicRightFrameEvent = null;
	protected MainListFrameEvent listSpTopicFrameEvent = null;
	protected MainCardFrameEvent cardFrameEvent = null;
	protected MainGridFrameEvent gridFrameEvent = null;
	protected MainGridFrameEvent gridNoTitlteFrameEvent = null;

	ZhiyueModel zhiyueModel;

	MenuAction menuAction;

	ChatVenderCheckCallback chatVenderCheckCallback;

	View adminPost;

	/**
	 * Starts the admin post screen with a new draft bound to the current clip id. A JSON failure
	 * is only logged.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ArticleDraft articleDraft = new ArticleDraft(metaData.getClipId());
			try {
				AdminPostActivityFactory.startArticleDraft(MainFrameActivity.this,
						articleDraft);
			} catch (JsonFormaterException e) {
				Log.e(TAG, "failed to start AdminPostActivity, json error");
			}
		}
	};

	@Override
	public void gotoClip(long clipId) {
		// When the app has no clip list, null is passed to the menu action.
		ClipMetaList clipList = zhiyueModel.getAppClips();
		menuAction.gotoClip(clipList == null ? null : clipList.getClip(clipId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_frame);
		super.onCreate(savedInstanceState);

		initializing = true;

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		ZhiyueScopedImageFetcher imageFetcher = application
				.createScopedImageFetcher();

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        zhiyueModel = application.getZhiyueModel();

		application.setReLoadableMainActivity(this);

		metaData = MainActivityFactory.readMeta(this, savedInstanceState,
				application);
		menuAction = new MenuAction(this, this, BIND_SNS_FOR_CHATTING);
		// Everything below branches on isMain(): only the main screen gets its own SlidingMenu,
		// badge controller, jump controller and version check.
		if (metaData.isMain()) {
			menu = new SlidingMenu(this);
			mainMenuController = new MainMenuController(this, menu, menuAction);
		} else {
			initSlidingMenu();
		}

        LoadingView loadingView = new LoadingView(
                (ImageButton) findViewById(R.id.btn_header_right_1),
                (ProgressBar) findViewById(R.id.header_progress));

		// The context, fetcher and container must be set before reload runs, because
		// getCurFrameEvent passes them into each frame event it creates.
		context = new MainFrameContext(this, application, imageFetcher,
				inflater, zhiyueModel, getResources(), ARTICLE_STATUS_CHANGE,
                mainMenuController, loadingView);

		dataFetcher = new CardLinkFetcher(this.zhiyueModel);

		this.contentRoot = (ViewGroup) findViewById(R.id.main_content);

		initHeader();

		if (metaData.isMain()) {
			// Registered once per application and unregistered in onDestroy, so a second main
			// instance finds it registered and adds no other controller.
			if (!application.isBadgeUpdateControllerRegistered()) {
				View target = findViewById(R.id.btn_header_left);
				BadgeUpdateController badgeController = new BadgeUpdateController(
						context.context, initBadgeRefresher(target),
						BadgeRequestFactory.Type.chat);
				application.registerBadgeUpdateController(badgeController);
			}
		}

		// Loads the first frame before the jump controller is built, so getCurFrameEvent already
		// returns the frame for the meta's show type and that frame can serve as the article
		// opener.
		reload(metaData.getShowType(), metaData.getTitle(),
				metaData.getDataType(), metaData.getClipId());

		chatVenderCheckCallback = new ChatVenderCheckCallback(this,
				REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG);

		if (metaData.isMain()) {
			// The current frame event opens articles, and this activity navigates clips, for any
			// attached jump.
			attatchedEventController = new MainAttatchedEventController(
					metaData, this, getCurFrameEvent(), this,
					chatVenderCheckCallback);
			attatchedEventController.tryJump();

			application.checkNewVersion(this);
		}

		adminPost = findViewById(R.id.btn_admin_post);
		// Shows or hides the admin post button from the model; onResume repeats this after a
		// binding change.
		AdminAuthorCheck.updateAdminPost(context.getZhiyueModel(), adminPost,
				viewClick);

		initializing = false;
	}

	private BadgeRefresher initBadgeRefresher(View target) {
		BadgeView badge = ViewUtils.makeBadge(getBaseContext(), (View) target
				.getParent(), ViewUtils.badgeNumberBuilder(0));
		// At the top right of the button's holder, which main_frame.xml makes wider than the button,
		// so the badge sits beside the button's word. Margins are derived from banner_btn_size:
		// with a size of 40 px, that is 4 px in and 8 px down.
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.setBadgeMargin(
				getResources().getDimensionPixelSize(R.dimen.banner_btn_size)
						/ 10,
				getResources().getDimensionPixelSize(R.dimen.banner_btn_size)
						/ 5);
		badge.hide();

		return new BadgeRefresher(badge);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		MainActivityFactory.onSaveInstanceState(metaData, outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ARTICLE_STATUS_CHANGE is used as both the request code and the result code.
		// MainFrameContext starts an article for a result only for MYLIKE_FEED, so only that feed
		// is told that an article's status changed.
		if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == ARTICLE_STATUS_CHANGE
				&& metaData.dataType == DataType.MYLIKE_FEED) {
			getCurFrameEvent().onArticleStatChanged();
		} else if (requestCode == BIND_SNS_FOR_CHATTING) {
			ChattingActivity.onBindSnsActivityResult(this, resultCode,
					menuAction);
		} else if (requestCode == REQUEST_CODE_BIND_SNS_FOR_CHAT_FLAG
				&& resultCode == 2) {
			chatVenderCheckCallback.onBinded(null);
		}
	}

	private void initHeader() {
		// The main screen gets three header buttons, and its post button is hidden when the
		// application does not need posting. Other screens turn the left button into a back arrow
		// and hide the post button if the layout has one.
		if (metaData.isMain()) {
			initHeader3Btn(R.string.app_name, R.drawable.ico_list,
					R.drawable.ico_allpost, R.drawable.ico_refresh);

			if (!context.getApplication().isNeedPost()) {
				View post = findViewById(R.id.btn_header_right_0);
				post.setVisibility(View.GONE);
			}
		} else {
			ImageButton back = (ImageButton) findViewById(R.id.btn_header_left);
			back.setImageResource(R.drawable.ico_arrowleft);
			back.setContentDescription(getString(R.string.btn_back));

			View post = findViewById(R.id.btn_header_right_0);
			if (post != null) {
				post.setVisibility(View.GONE);
			}
		}

		setHeaderTitle(metaData.getTitle());
		ImageView clipImg = (ImageView) findViewById(R.id.header_title_img);
		if (clipImg != null)
		{
			clipImg.setVisibility(View.GONE);
		}

	}

	/**
	 * Swaps the header refresh button for a progress bar during loading. INVISIBLE, rather than
	 * GONE, keeps each view's space, so the header layout does not shift.
	 */
	protected class LoadingView implements IFrameLoadingView {

        final ImageButton refreshView;
        final ProgressBar progressBar;

        public LoadingView(ImageButton refreshView, ProgressBar progressBar) {
            this.refreshView = refreshView;
            this.progressBar = progressBar;
        }

		@Override
		public void onBeginLoading() {
			refreshView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onEndLoading() {
			refreshView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (this.metaData.isMain()) {
			mainMenuController.navigate(1);
			// Menu items and the admin post button are refreshed only after a binding change. The
			// flag is then cleared, so this happens once per change.
			if (context.getApplication().isBindStatChanged()) {
				mainMenuController.refreshMenuItem();
				AdminAuthorCheck.updateAdminPost(context.getZhiyueModel(),
						adminPost, viewClick);
				context.getApplication().setBindStatChanged(false);
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit prompt; 0 means there has been none yet.
	 */
	long tmpTime = 0;

	protected MainMenuController mainMenuController;

	protected MainAttatchedEventController attatchedEventController;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// attatchedEventController is created only for the main screen, and this branch runs only
		// there, so the controller is set here. Back first closes the cover, then the menu, and
		// only after that counts toward exiting.
		if (metaData.isMain() && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (attatchedEventController.isCoverShowing()) {
				attatchedEventController.dismissCover();
				return true;
			} else if (mainMenuController.closeMenu()) {
				return true;
			} else {
				// Two presses within 2000 ms exit. With tmpTime at 0, a press at 10000 ms shows
				// the prompt and stores 10000. A press at 11500 ms differs by 1500 and finishes
				// the application, while a press at 12500 ms would prompt again.
				if (System.currentTimeMillis() - tmpTime > 2000) {
					MessageUtils.notifyReadyToExit(this);
					tmpTime = System.currentTimeMillis();
				} else {
					((ZhiyueApplication) getApplication()).finish();
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The current frame is destroyed with false because it is not being reused, and the image
		// views under the content root are then recycled.
		final IMainFrameEvent curFrameEvent = getCurFrameEvent();
		if (curFrameEvent != null) {
			curFrameEvent.destroy(false);
		}

		ImageWorker.recycleImageViewChilds(this.contentRoot);

		if (metaData.isMain()) {
			ZhiyueApplication application = (ZhiyueApplication) getApplicationContext();
			application.unregisterBadgeUpdateController();
		}

		super.onDestroy();
	}

	@Override
	public void reload(CardLink.ShowType showType, String title, DataType type,
			String clipId) {
		Log.d(TAG, "RELAOD title = " + title);
		Log.d(TAG, "RELAOD type = " + type);
		Log.d(TAG, "RELAOD clipId = " + clipId);
		Log.d(TAG, "RELAOD showType = " + showType);

		// Fetched before reset, so it reflects the previous show type; the lookup after reset
		// reflects the new one.
		IMainFrameEvent oldFrameEvent = getCurFrameEvent();
		metaData.reset(clipId, title, type, showType);
		setHeaderTitle(title);
		IMainFrameEvent frameEvent = getCurFrameEvent();
		if (frameEvent != null) {
			// Frame events are cached per show type, so the same instance means the show type is
			// unchanged. In that case the old frame is destroyed with true and the new one loaded
			// with true. A changed type, or the first load, passes false to both.
			boolean sameShowType = !initializing && oldFrameEvent != null
					&& frameEvent == oldFrameEvent;
			Log.d(TAG, "sameShowType = " + sameShowType);
			// 不是第一次加载，并且和旧的Frame Type相同，无需销毁Frame
			if (oldFrameEvent != null)
				oldFrameEvent.destroy(sameShowType);

			if (menu != null)
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			frameEvent.load(sameShowType);
		} else {
			// A null or unhandled show type leaves the content empty and shows a notice.
			this.contentRoot.removeAllViews();
			notice("unkown show types");
		}
	}

	private IMainFrameEvent getCurFrameEvent() {
		// Each frame event is created on first use for its show type and kept in its field. The
		// left-picture list, right-picture list and topic list get separate MainListFrameEvent
		// instances built with the same arguments, and the two grid types differ only in their
		// last argument.
		if (metaData.showType != null) {
			switch (metaData.showType) {
				case LIEFTPIC_LIST:
					if (listPicLeftFrameEvent == null) {
						listPicLeftFrameEvent = new MainListFrameEvent(menu,
								dataFetcher, metaData, context, contentRoot,
								frameStatus);
					}
					return listPicLeftFrameEvent;
				case CARD:
					if (cardFrameEvent == null) {
						cardFrameEvent = new MainCardFrameEvent(dataFetcher,
								metaData, context, contentRoot, frameStatus);
					}

					return cardFrameEvent;
				case RIGHTPIC_LIST:
					if (listPicRightFrameEvent == null) {
						listPicRightFrameEvent = new MainListFrameEvent(menu,
								dataFetcher, metaData, context, contentRoot,
								frameStatus);
					}

					return listPicRightFrameEvent;
				case SPTOPIC:
					if (listSpTopicFrameEvent == null) {
						listSpTopicFrameEvent = new MainListFrameEvent(menu,
								dataFetcher, metaData, context, contentRoot,
								frameStatus);
					}

					return listSpTopicFrameEvent;
				case GRID:
					if (gridFrameEvent == null) {
						gridFrameEvent = new MainGridFrameEvent(dataFetcher,
								metaData, context, contentRoot, frameStatus,
								true);
					}

					return gridFrameEvent;
				case GRID_NO_TITLE:
					if (gridNoTitlteFrameEvent == null) {
						gridNoTitlteFrameEvent = new MainGridFrameEvent(
								dataFetcher, metaData, context, contentRoot,
								frameStatus, false);
					}

					return gridNoTitlteFrameEvent;
				default:
					break;
			}
		}
		return null;
	}

	private void openMenu() {
		if (metaData.isMain()) {
			mainMenuController.toggleMenu();
		}
	}

	private void gotoPost() {
		Log.d(TAG,
				"application.isNeedPost() = "
						+ context.getApplication().isNeedPost());
		// Opens the community screen only when the application needs posting; otherwise the tap
		// does nothing.
		if (context.getApplication().isNeedPost()) {
			Log.d(TAG, "gotoContribList CommunityActivity.start(this, false)");
			CommunityActivityFactory.start(this, false);
			overridePendingTransition(R.anim.grow_from_middle,
					R.anim.shrink_to_middle);
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		gotoPost();
	}

	@Override
	public void btnActionHeaderRight1(View v) {
		IMainFrameEvent curFrameEvent = getCurFrameEvent();
		if (curFrameEvent != null) {
			// Starts a refresh only if the shared status was not already refreshing, so taps
			// during a refresh are ignored.
			if (frameStatus.ifNotRefreshingThenSetRefreshing()) {
				curFrameEvent.refresh(true);
			}
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		if (metaData.isMain()) {
			openMenu();
		} else {
			finish();
		}
	}

}
