package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
		List<Activity> opened = AppLauncher.launch(30);
		assertEquals(SplashActivity.class, opened.get(0).getClass());
		Activity main = opened.get(opened.size() - 1);
		assertEquals(MainFrameActivity.class, main.getClass());
		assertTrue(AppLauncher.texts(main).contains("晨雾中的古桥"));
	}

	@Test
	public void unreachablePortalStillOpensMainScreenAndSaysSo() throws Exception {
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
		for (Field layout : R.layout.class.getFields()) {
			try {
				inflater.inflate(layout.getInt(null), new FrameLayout(activity), true);
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + layout.getName(), e);
			}
		}
	}

	@Test
	public void coverShowsOverTheMainScreenTapOpensItsClipAndSwipeClosesIt() throws Exception {
		// cover variant
		List<Activity> opened = AppLauncher.launch(30);
		Activity main = opened.get(opened.size() - 1);
		PopupWindow cover = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(cover.isShowing());
		View view = cover.getContentView();
		String name = ((TextView) view.findViewById(R.id.cover_title)).getText().toString();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
		AppLauncher.run(1000);
		assertEquals(name, ((TextView) main.findViewById(R.id.header_title)).getText().toString());
		t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 370; y >= 100; y -= 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + (400 - y) / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		assertFalse(cover.isShowing());
	}
}
