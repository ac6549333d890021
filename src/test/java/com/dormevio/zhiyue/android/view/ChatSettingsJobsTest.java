/*
 * Drives whole screens of the app inside Robolectric against a local portal server, checking both
 * what each screen shows and what the portal stored. Before each test the portal is started and
 * the model's startup call is run, as the splash screen does, so user, vendor and build data are
 * in place before any screen opens. Teardown turns off chat polling and the push loader before the
 * portal stops. Helpers poll the main looper until a text appears, pick items in the latest dialog
 * and click preferences by key. Robolectric records started activities without launching them, so
 * each test reads the next intent from a shadow and builds or starts that activity itself.
 */
package com.dormevio.zhiyue.android.view;

import static com.dormevio.zhiyue.android.AppLauncher.find;
import static com.dormevio.zhiyue.android.AppLauncher.run;
import static com.dormevio.zhiyue.android.AppLauncher.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.aphidmobile.flip.FlipViewController;
import com.dormevio.zhiyue.android.AppLauncher;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.CoverListActivity;
import com.dormevio.zhiyue.android.view.activity.FeedbackActivity;
import com.dormevio.zhiyue.android.view.activity.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.widget.BadgeView;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;

import portal.PortalServer;

/** Chat, feedback, settings, SNS, VIP sign-in, grid menu, card/grid frames, covers and push against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsJobsTest {

	/**
	 * Server the screens talk to; started before and stopped after each test.
	 */
	PortalServer portal;
	ZhiyueApplication app;

	@Before
	public void startPortalAndApp() throws Exception {
		portal = AppLauncher.startPortal();
		app = (ZhiyueApplication) org.robolectric.RuntimeEnvironment.getApplication();
		// what the splash does first: the startup brings the user, vendors and build params
		app.getZhiyueModel().appStartup(app.appStartupArgs(), app.isNav());
	}

	@After
	public void stopPortal() {
		// Chat polling and the push loader are turned off first, so neither keeps running into the
		// next test.
		app.stopChattingMessageReciver();
		app.startPushLoader(false);
		portal.stop();
	}

	/** Runs the app until the screen shows the text or the seconds are up. */
	static boolean shows(Activity a, String text, int seconds) throws Exception {
		// Four checks a second, so a limit of 5 seconds allows 20 rounds of 250 ms; the check
		// after the loop decides the result.
		for (int i = 0; i < seconds * 4 && !texts(a).contains(text); i++) {
			run(250);
		}
		return texts(a).contains(text);
	}

	static Activity host() {
		// A plain activity to start screens from, so the intent a factory starts can be read off
		// its shadow.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void clickPreference(SettingActivity a, String key) {
		// A preference is not a view, so its row is found by matching each list item to the
		// Preference object and clicking that position.
		Preference p = a.findPreference(key);
		ListView list = a.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == p) {
				list.performItemClick(null, i, i);
			}
		}
	}

	static void pickInLatestDialog(int item) throws Exception {
		// Runs 300 ms so the dialog is shown, clicks the item by index, then runs again so the
		// choice is handled.
		run(300);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		run(300);
	}

	@Test
	public void chatShowsMessagesSendsTextAndPictureAndPicksUpEditorReply() throws Exception {
		Activity host = host();
		ChattingActivityFactory.start(host);
		ActivityController<ChattingActivity> controller = Robolectric.buildActivity(ChattingActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		ChattingActivity chat = controller.get();
		assertTrue(shows(chat, "一般一个工作日内审核完毕。", 5));

		((EditText) chat.findViewById(R.id.text)).setText("想投一篇稿\n");
		chat.findViewById(R.id.post_comment).performClick();
		// The typed text must show in the chat once the post has gone through.
		assertTrue(shows(chat, "想投一篇稿", 5));

		// the posted message started the realtime polling, which brings the editor's reply
		portal.store().reply("稿件已收到");
		assertTrue(shows(chat, "稿件已收到", 20));
		// Stored messages are string arrays whose element 1 is the text; the user's message is the
		// fourth kept, after the three starting ones.
		assertEquals("想投一篇稿", portal.store().chatMessages().get(3)[1]);

		// The add button opens a picker dialog whose first item starts the camera.
		chat.findViewById(R.id.btn_add).performClick();
		pickInLatestDialog(0); // 拍照
		Intent camera = shadowOf(chat).getNextStartedActivity();
		// An 8 by 6 PNG in the cache directory serves as the camera's photo and is returned
		// through a file Uri.
		File png = new File(chat.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Three seconds allow the picture to be read and uploaded.
		run(3000);
		// The sixth stored message is the picture, after the three starting ones, the text and the
		// reply; the last row must carry the same message value the portal kept and must no longer
		// be posting.
		String[] kept = portal.store().chatMessages().get(5);
		assertEquals("1", kept[0]);
		ListView list = (ListView) chat.findViewById(R.id.comment_list);
		ChattingMessage shown = (ChattingMessage) list.getItemAtPosition(list.getCount() - 1);
		assertEquals(kept[1], shown.getMessage());
		assertFalse(shown.isPosting());
		// The chat is taken through its closing lifecycle before the test ends.
		controller.pause().stop().destroy();
	}

	@Test
	public void feedbackReachesThePortal() throws Exception {
		Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edit_feedback)).setText("字体再大一点");
		a.findViewById(R.id.btn_header_right_0).performClick();
		// A successful send finishes the screen, so waiting for isFinishing, up to 5 seconds,
		// waits for the upload.
		for (int i = 0; i < 20 && !a.isFinishing(); i++) {
			run(250);
		}
		assertEquals("[字体再大一点]", portal.store().feedback().toString());
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());

		// with the portal gone the user is told and the screen stays open for another try
		Activity b = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) b.findViewById(R.id.edit_feedback)).setText("再试一次");
		// The portal stops after the screen is open but before the send, so only the upload itself
		// fails.
		portal.stop();
		b.findViewById(R.id.btn_header_right_0).performClick();
		for (int i = 0; i < 20 && !"反馈发送失败，请重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
			run(250);
		}
		assertEquals("反馈发送失败，请重试", ShadowToast.getTextOfLatestToast());
		// On failure the screen stays open, so the text can be sent again.
		assertFalse(b.isFinishing());
	}

	@Test
	public void settingsChangeFontReadModePushClearCacheAndOpenAbout() throws Exception {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Item 2 of the font-size dialog sets TextSize.LARGER.
		clickPreference(a, "font_size");
		pickInLatestDialog(2);
		assertEquals(android.webkit.WebSettings.TextSize.LARGER, app.getArticleFontSize());
		// Item 1 of the network-saving dialog turns article images off.
		clickPreference(a, "network_saving");
		pickInLatestDialog(1);
		assertFalse(app.isArticleNeedImage());

		// pushTimer is private; reflection shows whether the push loader is running: null after
		// turning notifications off, set again after turning them back on.
		Field pushTimer = ZhiyueApplication.class.getDeclaredField("pushTimer");
		pushTimer.setAccessible(true);
		clickPreference(a, "enable_notification");
		assertFalse(UserSettings.getInstance(app).isReceiveNotification());
		assertNull(pushTimer.get(app));
		clickPreference(a, "enable_notification");
		assertNotNull(pushTimer.get(app));

		// An empty file in the app cache directory; clearing the cache must delete it and then
		// show a done dialog.
		File junk = new File(app.getSystemManager().getAppCacheDir(), "junk.bin");
		new FileOutputStream(junk).close();
		clickPreference(a, "clear_cache");
		run(1500);
		assertFalse(junk.exists());
		assertEquals("缓存已清除", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		// The header's right button opens the About screen.
		a.findViewById(R.id.btn_header_right_0).performClick();
		Activity about = AppLauncher.start(shadowOf(a).getNextStartedActivity());
		assertEquals(AboutActivity.class, about.getClass());
		// the portal's build params carry an intro, which takes the place of assets raw/about.txt
		assertTrue(texts(about).contains("城市新闻与读者社区"));
	}

	@Test
	public void snsUnbindReachesThePortal() throws Exception {
		Activity a = Robolectric.buildActivity(SettingSNSConnectionActivity.class).setup().get();
		// A bound vendor shows the user's name in brackets after the vendor name; once unbound,
		// the name is gone and so is the unbind button.
		assertTrue(shows(a, "新浪微博（读者小周）", 5));
		assertTrue(texts(a).contains("微博帐号绑定")); // titled as its settings entry
		find(a.getWindow().getDecorView(), Button.class, "解除绑定").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(shows(a, "新浪微博", 5));
		// The portal's list of bound vendors is empty afterwards.
		assertTrue(portal.store().boundVendors().isEmpty());
		assertFalse(texts(a).contains("解除绑定"));
	}

	@Test
	public void vipSignInSaysNotVip() throws Exception {
		Activity a = Robolectric.buildActivity(VipLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username)).setText("reader");
		((EditText) a.findViewById(R.id.password)).setText("secret");
		a.findViewById(R.id.btn_login).performClick();
		// The portal rejects the sign-in; the screen shows the portal's message, the VIP flag
		// stays off and the screen stays open.
		assertTrue(shows(a, "用户不存在", 5));
		assertFalse(UserSettings.getInstance(app).isVip());
		assertFalse(a.isFinishing());
	}

	@Test
	public void gridMenuPagesClipsAndOpensAClipsFrame() throws Exception {
		Activity a = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		assertTrue(shows(a, "要闻", 5));
		// The clips fill two grid pages.
		assertEquals("2", ((android.widget.TextView) a.findViewById(R.id.nav_page_total)).getText().toString());
		((GridView) a.findViewById(R.id.nav_grid_page_grid)).getChildAt(0).performClick();
		Activity frame = AppLauncher.start(shadowOf(a).getNextStartedActivity());
		assertEquals(MainFrameActivity.class, frame.getClass());
		assertTrue(shows(frame, "本周天气：降温伴有小雨", 5));
	}

	@Test
	public void cardAndGridFramesShowTheClipsItems() throws Exception {
		// Clip 3 shown as cards, which are flipped through a FlipViewController.
		Activity card = startFrame("3", CardLink.ShowType.CARD);
		assertTrue(shows(card, "专题：城市里的百年老店", 5));
		FlipViewController flip = find(card.getWindow().getDecorView(), FlipViewController.class, null);
		flip.setSelection(flip.getAdapter().getCount() - 1); // the headline's card, then one per item
		assertTrue(shows(card, "专题：一条河的四季", 5));
		// Clip 2 shown as a grid, which uses a multi-column pull-to-refresh list.
		Activity grid = startFrame("2", CardLink.ShowType.GRID);
		assertTrue(shows(grid, "夜市烟火", 5));
		assertTrue(texts(grid).contains("晨雾中的古桥"));
		assertNotNull(find(grid.getWindow().getDecorView(), MultiColumnPullToRefreshListView.class, null));
	}

	Activity startFrame(String clipId, CardLink.ShowType type) throws Exception {
		Activity host = host();
		// The intent is built from a MainMeta for the clip with a fixed title and CLIP_FEED data,
		// recorded on the host and then started by hand.
		MainActivityFactory.startMainFrameNotOnlyPush(host,
				new MainMeta(clipId, "栏目", IReLoadableMainActivity.DataType.CLIP_FEED, type, false));
		return AppLauncher.start(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void coverListShowsCoverHistoryNewestFirst() throws Exception {
		Activity a = Robolectric.buildActivity(CoverListActivity.class).setup().get();
		assertTrue(shows(a, "秋日封面", 5));
		// Newest first: the later cover's title appears earlier in the screen's texts.
		assertTrue(texts(a).indexOf("初冬封面") < texts(a).indexOf("秋日封面"));
	}

	@Test
	public void pushBecomesNotificationThatOpensTheArticle() throws Exception {
		Field pushTimer = ZhiyueApplication.class.getDeclaredField("pushTimer");
		pushTimer.setAccessible(true);
		assertNotNull(pushTimer.get(app)); // the loader runs from the first start, whose round is:
		portal.store().push("夜间门诊开诊", 0, "105");
		// loadPushes runs one push round at once instead of waiting for the timer.
		app.loadPushes();
		Intent open = null;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is found by its content text; its content intent's saved Intent is what
		// a tap would start.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if ("夜间门诊开诊".equals(shadowOf(n).getContentText().toString())) {
				open = shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		Activity top = AppLauncher.start(open);
		// A tap can lead through more than one screen, so each started screen is followed, for up
		// to 30 seconds, until an ArticleActivity is reached.
		for (int i = 0; i < 120 && !(top instanceof ArticleActivity); i++) {
			run(250);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				top = AppLauncher.start(next);
			}
		}
		assertEquals(ArticleActivity.class, top.getClass());
		assertTrue(shows(top, "社区医院推出夜间门诊", 5));
	}

	@Test
	public void snsBindThroughTheVendorsPage() throws Exception {
		Activity a = Robolectric.buildActivity(SettingSNSConnectionActivity.class).setup().get();
		assertTrue(shows(a, "腾讯微博", 5));
		find(a.getWindow().getDecorView(), Button.class, "绑定").performClick();
		// The bind button starts the browser for a result; the same intent is used later to hand
		// the result back.
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity browser = AppLauncher.start(open);
		WebView web = (WebView) browser.findViewById(R.id.inter_web);
		// what the browser does with the vendor's page: it follows the page's answer
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		// The app's WebViewClient takes over the callback URL and finishes the browser with a
		// result code.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(browser.isFinishing());
		// Delivers the browser's result code to the settings screen as if the browser had
		// returned.
		shadowOf(a).receiveResult(open, shadowOf(browser).getResultCode(), null);
		assertTrue(shows(a, "腾讯微博（读者小周）", 5));
		// Both vendor ids are now bound on the portal.
		assertEquals("[11, 12]", portal.store().boundVendors().toString());
	}

	@Test
	public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		portal.store().publishVersion("2.0", "修正若干问题");
		// A new version only becomes known through a startup call, so startup runs again after
		// publishing.
		app.getZhiyueModel().appStartup(app.appStartupArgs(), app.isNav()); // the next start brings it
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Checking for updates shows a dialog with the new version's notes; its positive button
		// starts the download.
		clickPreference(a, "check_update");
		run(1500);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修正若干问题", shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(1500);
		Intent install = shadowOf(a).getNextStartedActivity();
		// The installer intent carries the APK MIME type and a file Uri, and the downloaded bytes
		// contain the published version string.
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		assertTrue(new String(apk, "UTF-8").contains("version 2.0"));
	}

	@Test
	public void chatHistoryShowsOnceInItsOrderAfterRestarts() throws Exception {
		Activity host = host();
		ChattingActivityFactory.start(host);
		Intent open = shadowOf(host).getNextStartedActivity();
		ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class, open).setup();
		assertTrue(shows(chat.get(), "一般一个工作日内审核完毕。", 5));
		// The first round restarts with nothing new; the second adds an editor reply while the
		// chat is closed, which must appear once, after the history.
		for (String reply : new String[] { null, "稿件已收到" }) {
			chat.pause().stop().destroy();
			run(1000); // the history is stored
			if (reply != null) {
				portal.store().reply(reply);
			}
			app.onCreate(); // a restart: a new model, which reads the stored history and cursor
			app.getZhiyueModel().appStartup(app.appStartupArgs(), app.isNav());
			chat = Robolectric.buildActivity(ChattingActivity.class, open).setup();
			// The portal's stored texts, in order, are the expected list.
			List<String> sent = new ArrayList<String>();
			for (String[] message : portal.store().chatMessages()) {
				sent.add(message[1]);
			}
			List<String> shown = new ArrayList<String>();
			// Waits until the last stored message is shown, then compares the whole list, so a
			// repeated or reordered message fails the test.
			for (int wait = 0; wait < 20 && !shown.contains(sent.get(sent.size() - 1)); wait++) {
				run(250);
				ListView list = (ListView) chat.get().findViewById(R.id.comment_list);
				shown.clear();
				for (int i = 0; i < list.getCount(); i++) {
					if (list.getItemAtPosition(i) instanceof ChattingMessage) { // between them, time dividers
						shown.add(((ChattingMessage) list.getItemAtPosition(i)).getMessage());
					}
				}
			}
			assertEquals(sent, shown);
		}
	}

	/** Opens the chat from the main screen's side menu. */
	static ActivityController<ChattingActivity> chatFromMenu(Activity main) throws Exception {
		ListView menu = (ListView) main.getWindow().getDecorView().findViewById(R.id.menu_list);
		View item = menu.getAdapter().getView(7, null, menu); // 私信 (clip 8)
		item.performClick();
		// Waits up to 5 seconds for the menu item to start the chat.
		for (int i = 0; i < 20 && shadowOf(main).peekNextStartedActivity() == null; i++) {
			run(250);
		}
		return Robolectric.buildActivity(ChattingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void chatBadgeCountsEditorRepliesAndClearsWhenTheChatOpens() throws Exception {
		// launch returns the screens it opened in order; the last one is the main screen.
		List<Activity> opened = AppLauncher.launch(30);
		Activity main = opened.get(opened.size() - 1);
		ActivityController<ChattingActivity> chat = chatFromMenu(main);
		((EditText) chat.get().findViewById(R.id.text)).setText("想投一篇稿\n");
		chat.get().findViewById(R.id.post_comment).performClick();
		assertTrue(shows(chat.get(), "想投一篇稿", 5));
		chat.pause().stop().destroy(); // the chat was active, so the app polls for replies
		portal.store().reply("稿件已收到");
		portal.store().reply("请留下联系方式");
		BadgeView badge = find(main.getWindow().getDecorView(), BadgeView.class, null);
		// Waits up to 25 seconds for polling to bring both replies into the badge count.
		for (int i = 0; i < 100 && !"2".equals(badge.getText().toString()); i++) {
			run(250);
		}
		assertEquals("2", badge.getText().toString());
		assertTrue(badge.isShown());
		// the digit is drawn whole
		assertTrue(badge.getWidth() >= badge.getPaddingLeft() + badge.getPaddingRight() + badge.getPaint().measureText("2"));
		// The badge must stay inside its parent's width.
		assertTrue(badge.getRight() <= ((View) badge.getParent()).getWidth());
		// beside the menu button, whose word it leaves readable
		assertTrue(badge.getLeft() >= main.findViewById(R.id.btn_header_left).getRight());
		chat = chatFromMenu(main);
		// Opening the chat clears the badge.
		run(500);
		assertFalse(badge.isShown());
		// a chat only read, with nothing posted, hands the polling back when it closes
		chat.pause().stop().destroy();
		portal.store().reply("已录用");
		for (int i = 0; i < 100 && !badge.isShown(); i++) {
			run(250);
		}
		// Only the one new reply counts, since opening the chat cleared the earlier two.
		assertEquals("1", badge.getText().toString());
	}
}
