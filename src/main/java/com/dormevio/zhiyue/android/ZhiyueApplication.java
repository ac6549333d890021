/*
 * Builds the process-wide objects once in onCreate, lends them to every screen, and runs the app's
 * background polling. onCreate has to follow a set order. SystemManagers comes first because it
 * supplies the display metrics and the image directory. AppParams is created without a model, then
 * the ZhiyueModel is built from its resource values, and the model is handed back to AppParams.
 * Settings come from AppParams (build options) and UserSettings (user choices), and small shared
 * flags are kept in volatile fields that any screen may set. Two optional pollers run in the
 * background: a chat poller that feeds the chat badge, and a daemon Timer that turns portal pushes
 * into notifications, with duplicates caught by push id.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.PostNewV3Activity;
import com.dormevio.zhiyue.android.view.activity.article.FontsizeDialog;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.ayncio.CssLoader;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BadgeUpdateController;
import com.dormevio.zhiyue.android.view.update.UpdateController;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The app's own start: builds the model, the settings and the shared helpers once per process,
 * and keeps the little state the screens share.
 */
public class ZhiyueApplication extends Application {

	static final String TAG = "ZhiyueApplication";

	/** Characters kept in an article summary. */
	static final int SUMMARY_SIZE = 100;

	/**
	 * 10 * 60 * 1000 = 600000 ms. startPushLoader uses it both as the first delay and as the
	 * period, so the first poll comes ten minutes after the loader starts.
	 */
	static final long PUSH_PERIOD = 10 * 60 * 1000L;

	static final String PREFS = "zhiyue_app";
	static final String KEY_USED = "used";
	/**
	 * A prefix with the clip name appended: a clip named "news" is stored under
	 * "last_update_news".
	 */
	static final String KEY_LAST_UPDATE = "last_update_";

	/**
	 * Created first in onCreate, because the display metrics and the image directory used by the
	 * later steps come from it.
	 */
	private SystemManagers systemManagers;
	private AppParams appParams;
	private ZhiyueModel zhiyueModel;
	private HtmlParserImpl htmlParserImpl;
	private ArticleContentTransform articleContentTransform;
	private ZhiyueScopedImageFetcher internalImageFetcher;
	private DraftManager draftManager;
	private AppShareMaker appShareMaker;
	private UmengAdFetcher umengAdFetcher;
	private String appId;
	private String deviceId;

	private IReLoadableMainActivity reLoadableMainActivity;
	/**
	 * At most one controller is held, because registerBadgeUpdateController unregisters the
	 * previous one first.
	 */
	private BadgeUpdateController badgeUpdateController;
	/**
	 * Non-null only while a chat poller is running.
	 */
	private RealtimeChatting chattingReceiver;
	/**
	 * Null while push polling is off. startPushLoader cancels and replaces it.
	 */
	private Timer pushTimer;
	/**
	 * Push ids already notified in this process. The set is only in memory, and its size also
	 * gives each notification its id.
	 */
	private final Set<String> notifiedPushIds = new HashSet<String>();
	/**
	 * Once set it is never cleared, so checkNewVersion creates at most one per process.
	 */
	private UpdateController updateController;

	private String chattingTitle;
	/**
	 * The flags are volatile so a write from one thread is seen by reads on other threads without
	 * locking.
	 */
	private volatile boolean appStartupSuccess = false;
	private volatile boolean appclipsExist = false;
	private volatile boolean appInUse = false;
	private volatile boolean bindStatChanged = false;
	private volatile boolean needRefreshMainMenu = false;

	@Override
	public void onCreate() {
		super.onCreate();
		systemManagers = new SystemManagers(this);
		DisplayMetrics metrics = getDisplayMetrics();

		// Both ids go into the model and into getUrlDefaultParam.
		appId = getString(R.string.app_id);
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null. Replacing it keeps "null" out of the concatenated URL parameter.
		if (deviceId == null) {
			deviceId = "";
		}

		// AppParams answers from resources until the model can give it a BuildParam.
		appParams = new AppParams(this, null);
		htmlParserImpl = new HtmlParserImpl(SUMMARY_SIZE);
		// VIP state is read from UserSettings, which exists before the model. needSummary still
		// answers from resources here, because the model is not yet set on appParams.
		zhiyueModel = new ZhiyueModel(appId, deviceId, isVip(), systemManagers, htmlParserImpl,
				metrics.widthPixels, appParams.needSummary());
		// From here on, AppParams can read from the model as well.
		appParams.setZhiyueModel(zhiyueModel);

		articleContentTransform = new ArticleContentTransform(metrics.widthPixels,
				metrics.heightPixels, systemManagers.getAppImageDir().getAbsolutePath(),
				appParams.theme());
		// The CSS file reaches the transform only when the loader calls handle. Until then the
		// transform holds no CSS file from this loader.
		new CssLoader(zhiyueModel).setCallback(new CssLoader.Callback() {
			@Override
			public void handle(File result) {
				articleContentTransform.setCssFile(result);
			}
		}).execute();

		// Built with the same factory each screen uses, so it is just another scoped fetcher over
		// the shared cache.
		internalImageFetcher = createScopedImageFetcher();
		draftManager = new DraftManager(zhiyueModel);

		if (UserSettings.getInstance(this).isGetMoreByWifi()) {
			// The network receiver is registered only when the user enabled loading more on WIFI.
			NetworkReceiver.register(this);
		}
		if (UserSettings.getInstance(this).isReceiveNotification()) {
			// startPushLoader still checks isNeedPushService, so a build without push stays silent
			// even when notifications are enabled.
			startPushLoader(true);
		}
	}

	public static void gc() {
		System.gc();
	}

	/**
	 * Leaves the app: saves the drafts, stops the chat polling and closes every screen (this ends
	 * the process).
	 */
	public void finish() {
		// The order matters: exit ends the process, so the poller must be stopped and the drafts
		// flushed before it.
		stopChattingMessageReciver();
		draftManager.flush();
		ActivityManager.getInstance().exit();
	}

	// ---------------- shared parts ----------------

	public SystemManagers getSystemManager() {
		return systemManagers;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public HtmlParserImpl getHtmlParserImpl() {
		return htmlParserImpl;
	}

	public ArticleContentTransform getArticleContentTransform() {
		return articleContentTransform;
	}

	/**
	 * Each screen gets its own fetcher over the shared image cache, so it can cancel its own loads.
	 */
	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		// Each call returns a new instance, so cancelling one screen's loads leaves the others
		// untouched.
		return new ZhiyueScopedImageFetcher(zhiyueModel, systemManagers.getAppImageDir());
	}

	public ZhiyueScopedImageFetcher getInternalImageFetcher() {
		return internalImageFetcher;
	}

	public DraftManager getDraftManager() {
		return draftManager;
	}

	/**
	 * Created lazily under the object lock, so concurrent first callers still share a single
	 * instance.
	 */
	public synchronized AppShareMaker getAppShareMaker() {
		if (appShareMaker == null) {
			appShareMaker = new AppShareMaker(this);
		}
		return appShareMaker;
	}

	public synchronized UmengAdFetcher getUmengAdFetcher() {
		if (umengAdFetcher == null) {
			// The slot id is read only on first use. A later change in appParams does not reach
			// the existing fetcher.
			umengAdFetcher = new UmengAdFetcher(this, appParams.slotId());
		}
		return umengAdFetcher;
	}

	public DisplayMetrics getDisplayMetrics() {
		return systemManagers.getDisplayMetrics();
	}

	// ---------------- app settings ----------------

	public String getAppId() {
		return appId;
	}

	public String getAppChName() {
		return appParams.appChName();
	}

	public String getAboutText() {
		return appParams.getAbout(this);
	}

	public int getAppType() {
		return appParams.appType();
	}

	public boolean isVipSystem() {
		return appParams.isVipSystem();
	}

	public AppParams.NavType getNavType() {
		return appParams.getNavType();
	}

	/**
	 * With the grid navigation the grid screen is the main screen and the frames opened from it
	 * are not.
	 */
	public boolean isNav() {
		return getNavType() == AppParams.NavType.CUBE_ACTIVITY;
	}

	public CardLink.ShowType getDefaultShowType() {
		return appParams.showType();
	}

	public IReLoadableMainActivity.DataType getMainDefaultDataType() {
		return IReLoadableMainActivity.DataType.USER_FEED;
	}

	public String getFeedTitle() {
		return getString(R.string.title_activity_feed);
	}

	public List<ClipMeta> getComplierClips() {
		return appParams.complierClips(this);
	}

	public boolean needCover() {
		return appParams.needCover();
	}

	public boolean isNeedPost() {
		return appParams.needPost();
	}

	public boolean isNeedPushService() {
		return appParams.needPush();
	}

	public boolean showAd() {
		return appParams.needAd();
	}

	public boolean showNoteUser() {
		return appParams.showNoteUser();
	}

	/** The free (not full) version shows the watermark. */
	public boolean needWaterMark() {
		return !appParams.isFull();
	}

	public String getWxKey() {
		return appParams.getWxKey();
	}

	/** Chatting refresh period in milliseconds (the setting is in seconds). */
	public long getMinChattingRefreshFrequence() {
		// A setting of 30 becomes 30000.
		return appParams.getMinChattingRefreshFrequence() * 1000L;
	}

	public Class<?> getPostNewActivity() {
		return PostNewV3Activity.class;
	}

	/**
	 * Parts the startup answer should carry, sent as the startup/login/logout "p" argument.
	 */
	public String appStartupArgs() {
		// Type 1 with a cover gives "columns,user,build,contrib,cover". Any other type without a
		// cover gives "columns,user,build,feed".
		StringBuilder sb = new StringBuilder("columns,user,build");
		if (getAppType() == 1) {
			sb.append(",contrib");
		} else {
			sb.append(",feed");
		}
		if (needCover()) {
			sb.append(",cover");
		}
		return sb.toString();
	}

	/** Query string handed to plugin column pages. */
	public String getUrlDefaultParam() {
		// For app id A and device D this is "app=A&device=D".
		return "app=" + appId + "&device=" + deviceId;
	}

	public String getVersionCode() throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException if the package lookup fails. Otherwise it returns the
		// integer versionCode in decimal.
		return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
	}

	// ---------------- user settings ----------------

	/** VIP only after a real sign-in recorded in the user settings. */
	public boolean isVip() {
		return UserSettings.getInstance(this).isVip();
	}

	public String getVipName() {
		return UserSettings.getInstance(this).getVipName();
	}

	public boolean autoShare() {
		return UserSettings.getInstance(this).isAutoShareLike();
	}

	public WebSettings.TextSize getArticleFontSize() {
		// initFontSize runs on every call, before matchIndex. Index 0 maps to smaller, 2 to
		// larger, and every other index to normal.
		FontsizeDialog.initFontSize(this);
		switch (FontsizeDialog.matchIndex(UserSettings.getInstance(this).getArticleFontSize())) {
		case 0:
			return WebSettings.TextSize.SMALLER;
		case 2:
			return WebSettings.TextSize.LARGER;
		default:
			return WebSettings.TextSize.NORMAL;
		}
	}

	/**
	 * Read mode "0" always shows images, "1" only on WIFI, "2" never.
	 */
	public boolean isArticleNeedImage() {
		// Any value other than "1" or "2", null included, falls through to showing images.
		String readMode = UserSettings.getInstance(this).getReadMode();
		if ("2".equals(readMode)) {
			return false;
		}
		if ("1".equals(readMode)) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no connectivity service or no active network, no images are shown.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// Only a connected WIFI network counts, so on mobile data mode "1" returns false.
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return true;
	}

	/** The model follows the new sign-in state, and the screens re-read the bindings. */
	public void onUserChanged() {
		// VIP state is re-read from UserSettings so the model and the settings agree. The flag
		// tells screens to re-read the bindings.
		zhiyueModel.setIsVip(isVip());
		setBindStatChanged(true);
	}

	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isFirstTime() {
		// The default is false, so every call before the first setUsed reports a first run.
		return !prefs().getBoolean(KEY_USED, false);
	}

	public void setUsed() {
		// commit writes synchronously, so the flag is on disk before this returns.
		prefs().edit().putBoolean(KEY_USED, true).commit();
	}

	public LastUpdateTime grabClipLastUpdateTime(String name) {
		// A clip that was never stored gets time 0.
		return new LastUpdateTime(name, prefs().getLong(KEY_LAST_UPDATE + name, 0));
	}

	public void restoreLastUpdateTimes(LastUpdateTime lastUpdateTime) {
		// Uses the same prefixed key grabClipLastUpdateTime reads, so a stored time is read back
		// for the same name.
		prefs().edit().putLong(KEY_LAST_UPDATE + lastUpdateTime.getName(), lastUpdateTime.getTime())
				.commit();
	}

	// ---------------- shared screen state ----------------

	public boolean isAppStartupSuccess() {
		return appStartupSuccess;
	}

	public void setAppStartupSuccess(boolean appStartupSuccess) {
		this.appStartupSuccess = appStartupSuccess;
	}

	public void setAppclipsExist(boolean appclipsExist) {
		this.appclipsExist = appclipsExist;
	}

	public void setAppInUse(boolean appInUse) {
		this.appInUse = appInUse;
	}

	public boolean isBindStatChanged() {
		return bindStatChanged;
	}

	public void setBindStatChanged(boolean bindStatChanged) {
		this.bindStatChanged = bindStatChanged;
	}

	public boolean needRefreshMainMenu() {
		return needRefreshMainMenu;
	}

	public void setNeedRefreshMainMenu(boolean needRefreshMainMenu) {
		this.needRefreshMainMenu = needRefreshMainMenu;
	}

	public IReLoadableMainActivity getReLoadableMainActivity() {
		return reLoadableMainActivity;
	}

	public void setReLoadableMainActivity(IReLoadableMainActivity reLoadableMainActivity) {
		this.reLoadableMainActivity = reLoadableMainActivity;
	}

	public String getChattingTitle() {
		return chattingTitle;
	}

	public void setChattingTitle(String chattingTitle) {
		this.chattingTitle = chattingTitle;
	}

	/**
	 * Synchronized together with setMpListNext so a cursor read and a write never interleave. An
	 * IOException counts as no cursor and gives null.
	 */
	public synchronized String getMpListNext(String userId) {
		try {
			return zhiyueModel.getChattingMessageManager().readNext(userId);
		} catch (IOException e) {
			return null; // none stored yet
		}
	}

	public synchronized void setMpListNext(String userId, String next) {
		try {
			// A failed store is only logged, so the next read may return the older cursor.
			zhiyueModel.getChattingMessageManager().storeNext(next, userId);
		} catch (IOException e) {
			Log.e(TAG, "chat cursor not stored", e);
		}
	}

	public boolean isBadgeUpdateControllerRegistered() {
		return badgeUpdateController != null;
	}

	public void registerBadgeUpdateController(BadgeUpdateController controller) {
		// The old controller is unregistered first, so two controllers are never registered at
		// once.
		unregisterBadgeUpdateController();
		badgeUpdateController = controller;
		controller.register();
	}

	public void unregisterBadgeUpdateController() {
		if (badgeUpdateController != null) {
			badgeUpdateController.unregister();
			// Cleared so that isBadgeUpdateControllerRegistered reports false afterwards.
			badgeUpdateController = null;
		}
	}

	/**
	 * Asks once per process whether a newer version exists.
	 */
	public synchronized void checkNewVersion(Activity activity) {
		File downloadDir = systemManagers.getDownloadDir();
		// With no download directory nothing is created, and a later call can try again. Once a
		// controller exists, further calls do nothing.
		if (downloadDir != null && updateController == null) {
			updateController = new UpdateController(zhiyueModel, activity, downloadDir.toString());
			updateController.execute(false);
		}
	}

	// ---------------- background receivers ----------------

	/**
	 * While the chatting screen is closed, polls the signed-in user's messages and reports new
	 * ones to the chat badge.
	 */
	public synchronized void startChattingMessageReciver() {
		User user = zhiyueModel.getUser();
		// Without a signed-in user it returns before the stop call, so a poller already running
		// keeps running.
		if (user == null) {
			return;
		}
		// Any previous poller is stopped first so only one polls at a time.
		stopChattingMessageReciver();
		chattingReceiver = new RealtimeChatting(zhiyueModel.getChattingMessageManager(), user.getId());
		// The poll period is the chat refresh setting in milliseconds. Each report of new messages
		// sends a chat badge update with the count.
		chattingReceiver.start(getMinChattingRefreshFrequence(), new RealtimeChatting.NewMessageReceiver() {
			@Override
			public void onNewMessage(int number) {
				BadgeRequestFactory.sendChatBadgeUpdateIntent(ZhiyueApplication.this, number,
						BadgeRequestFactory.Type.chat);
			}
		});
	}

	public synchronized void stopChattingMessageReciver() {
		if (chattingReceiver != null) {
			chattingReceiver.stop();
			chattingReceiver = null;
		}
	}

	/**
	 * Starts (or stops) polling the portal for pushes; each new push becomes a notification that
	 * opens the app on what it names.
	 */
	public synchronized void startPushLoader(boolean enable) {
		// The old timer is always cancelled first, so a call with true restarts polling and a call
		// with false turns it off.
		if (pushTimer != null) {
			pushTimer.cancel();
			pushTimer = null;
		}
		if (!enable || !isNeedPushService()) {
			return;
		}
		// A daemon timer thread, so it does not keep the process alive by itself.
		pushTimer = new Timer(true);
		// Timer.schedule with a period runs with a fixed delay: the next run is PUSH_PERIOD after
		// the previous one, and the first run is PUSH_PERIOD after this call.
		pushTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				loadPushes();
			}
		}, PUSH_PERIOD, PUSH_PERIOD);
	}

	/**
	 * One round of the push loader: asks the portal for new pushes and notifies each.
	 */
	public void loadPushes() {
		// Runs on the timer thread. Any exception, including a JSON failure in notifyPush, is
		// logged and ends this round, and the pushes left in the list wait for the next one.
		try {
			List<PushVO> pushes = zhiyueModel.getPush();
			if (pushes != null) {
				for (PushVO push : pushes) {
					notifyPush(push);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "push load failed", e);
		}
	}

	private void notifyPush(PushVO push) throws JsonFormaterException {
		// add returns false for an id already in the set, so a repeated push is skipped. A push
		// with a null id is never recorded and is notified every time.
		if (push.getId() != null && !notifiedPushIds.add(push.getId())) {
			return;
		}
		PushIntent pushIntent = new PushIntent();
		pushIntent.setType(push.getType());
		pushIntent.setInfo(push.getInfo());
		Intent intent = SplashActivityFactory.buildIntentFromNotify(getPackageName(),
				JsonWriter.writeValue(pushIntent));
		// The set size after adding: the third distinct push gets id 3. A null-id push leaves the
		// size unchanged and so reuses the last id, which replaces that notification.
		int id = notifiedPushIds.size();
		// The request code matches the notification id, so pending intents for different pushes
		// stay separate. FLAG_UPDATE_CURRENT puts the newest extras into an intent that reuses an
		// id.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The notification is titled with the app name, shows the push title as its text, and is
		// dismissed when tapped.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(getAppChName())
				.setContentText(push.getTitle())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
