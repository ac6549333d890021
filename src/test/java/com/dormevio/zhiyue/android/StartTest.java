package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
