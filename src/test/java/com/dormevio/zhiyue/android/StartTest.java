/*
 * Drives the whole app startup against a local PortalServer, which is started before each test and
 * stopped after it. Where needed, a test switches the portal to a build variant before launching.
 * AppLauncher.launch returns the activities opened in start order, so the first is the splash and
 * the last is the screen the user lands on. Tests then check the visible texts and click on
 * through the next activities, reading toasts, popups, started intents and results from the
 * Robolectric shadows. One test instead inflates every layout in R.layout.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.aphidmobile.flip.FlipViewController;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * A new portal per test, so a variant or VIP flag set by one test never reaches another.
	 */
	PortalServer portal;

	@Before
	public void startPortal() throws Exception {
		portal = AppLauncher.startPortal();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	@Test
	public void splashOpensMainScreenWithThePortalsItems() throws Exception {
		// opened lists the activities in the order they were started: the splash first, the main
		// screen last.
		List<Activity> opened = AppLauncher.launch(30);
		assertEquals(SplashActivity.class, opened.get(0).getClass());
		Activity main = opened.get(opened.size() - 1);
		assertEquals(MainFrameActivity.class, main.getClass());
		assertTrue(AppLauncher.texts(main).contains("晨雾中的古桥"));
	}

	@Test
	public void unreachablePortalStillOpensMainScreenAndSaysSo() throws Exception {
		// Stopping the portal before launch makes its requests fail, so the main screen must still
		// open, without the portal's items and with the failure toast shown.
		portal.stop();
		List<Activity> opened = AppLauncher.launch(30);
		Activity main = opened.get(opened.size() - 1);
		assertEquals(MainFrameActivity.class, main.getClass());
		assertFalse(AppLauncher.texts(main).contains("晨雾中的古桥"));
		assertEquals("获取用户信息失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The public static int fields of R.layout are the generated layout ids, so getInt(null)
		// reads each id without an instance.
		for (Field layout : R.layout.class.getFields()) {
			try {
				// Inflating into a new FrameLayout with attach set to true gives each layout a
				// real parent to build its layout params against.
				inflater.inflate(layout.getInt(null), new FrameLayout(activity), true);
			} catch (RuntimeException e) {
				// Wrapping the error names the layout that failed, which a bare inflate exception
				// would not say.
				throw new AssertionError("layout " + layout.getName(), e);
			}
		}
	}

	/**
	 * Returns the screen the launch ended on, the last activity opened.
	 */
	static Activity last(List<Activity> opened) {
		return opened.get(opened.size() - 1);
	}

	@Test
	public void communityBuildStartsWithTheCommunityScreen() throws Exception {
		// The variant is set before launch so the portal answers as that build from its first
		// request.
		AppLauncher.useVariant(portal, "community");
		Activity main = last(AppLauncher.launch(30));
		assertEquals(CommunityActivity.class, main.getClass());
		assertTrue(AppLauncher.texts(main).contains("投稿须知"));
	}

	@Test
	public void gridBuildStartsWithTheGridMenu() throws Exception {
		AppLauncher.useVariant(portal, "grid");
		Activity main = last(AppLauncher.launch(30));
		assertEquals(GridMenuActivity.class, main.getClass());
		assertTrue(AppLauncher.texts(main).contains("要闻"));
	}

	@Test
	public void cardBuildShowsItsCardsAndEachHeadlineOpensItsArticle() throws Exception {
		AppLauncher.useVariant(portal, "card");
		Activity main = last(AppLauncher.launch(30));
		assertEquals(MainFrameActivity.class, main.getClass());
		// Searches the main window's view tree for the FlipViewController showing the cards.
		FlipViewController flip = AppLauncher.find(main.getWindow().getDecorView(), FlipViewController.class, null);
		List<String> headlines = Arrays.asList("新地铁线路今日开通", "晨雾中的古桥"); // the first page's
		for (int i = 0; i < headlines.size(); i++) {
			// Selects page i, runs 300 ms of app time so the page settles, then clicks the shown
			// page view; next() returns the activity this started.
			flip.setSelection(i);
			AppLauncher.run(300);
			flip.getChildAt(0).performClick();
			assertTrue(AppLauncher.texts(AppLauncher.next()).contains(headlines.get(i)));
		}
	}

	@Test
	public void vipBuildSignsInFromTheSplashAndShowsTheAccountFromTheMenu() throws Exception {
		AppLauncher.useVariant(portal, "vip");
		// Set before launch so that the sign-in answers as a VIP account.
		portal.setVip(true); // the account signed in with is a VIP
		// Only the splash is used here; with the vip variant it is expected to show a login text.
		Activity splash = AppLauncher.launch(5).get(0);
		assertTrue(AppLauncher.texts(splash).contains("登录"));
		splash.findViewById(R.id.btn_login).performClick();
		// In Robolectric the click only records the intent, so AppLauncher.start builds the login
		// activity from it.
		Intent login = shadowOf(splash).getNextStartedActivity();
		Activity vipLogin = AppLauncher.start(login);
		assertEquals(VipLoginActivity.class, vipLogin.getClass());
		((EditText) vipLogin.findViewById(R.id.username)).setText("reader");
		((EditText) vipLogin.findViewById(R.id.password)).setText("secret");
		vipLogin.findViewById(R.id.btn_login).performClick();
		// Polls in steps of 250 ms of app time, at most 20 times, until the login screen finishes
		// after its request.
		for (int i = 0; i < 20 && !vipLogin.isFinishing(); i++) {
			AppLauncher.run(250);
		}
		// Robolectric does not pass the result back on its own, so the login screen's result code
		// and intent are handed to the splash by hand, which then opens the main screen.
		shadowOf(splash).receiveResult(login, shadowOf(vipLogin).getResultCode(), shadowOf(vipLogin).getResultIntent());
		Activity main = AppLauncher.next();
		assertEquals(MainFrameActivity.class, main.getClass());
		main.getWindow().getDecorView().findViewById(R.id.menu_header).performClick();
		Activity info = AppLauncher.next();
		assertEquals(VipInfoActivity.class, info.getClass());
		info.findViewById(R.id.btn_logout).performClick(); // 注销
		for (int i = 0; i < 20 && !info.isFinishing(); i++) {
			AppLauncher.run(250);
		}
		// After logging out, the stored user settings must no longer mark the user as a VIP.
		assertFalse(UserSettings.getInstance(info).isVip());
	}

	@Test
	public void coverShowsOverTheMainScreenTapOpensItsClipAndSwipeClosesIt() throws Exception {
		AppLauncher.useVariant(portal, "cover");
		List<Activity> opened = AppLauncher.launch(30);
		Activity main = opened.get(opened.size() - 1);
		// The cover is the latest popup shown in the application.
		PopupWindow cover = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(cover.isShowing());
		// touches go through the popup's root, as the window delivers them
		View view = cover.getContentView().getRootView();
		String name = ((TextView) view.findViewById(R.id.cover_title)).getText().toString();
		// A down and an up at the same point 50 ms apart make a tap on the cover.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
		AppLauncher.run(1000);
		// The tap opened the cover's clip, so the main screen's header shows the title the cover
		// had.
		assertEquals(name, ((TextView) main.findViewById(R.id.header_title)).getText().toString());
		t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// An upward swipe from y 400 to 100: ten moves at y 370, 340, …, 100, with event times
		// t+(400−y)/10, from t+3 to t+30 ms, then the up at t+40.
		for (int y = 370; y >= 100; y -= 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + (400 - y) / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		assertFalse(cover.isShowing());
	}
}
