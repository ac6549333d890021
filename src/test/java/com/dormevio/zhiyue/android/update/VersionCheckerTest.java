package com.dormevio.zhiyue.android.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The portal's version against the app's versionName ("1.0" in the manifest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionCheckerTest {

	@Test
	public void offersOnlyANewerVersionWithAUrl() throws Exception {
		assertTrue(VersionChecker.compareVersion("1.10", "1.9") > 0);
		assertTrue(VersionChecker.compareVersion("1.0", "1.0.1") < 0);
		assertEquals("new 1.0.1 http://dl/app.apk", check(version("1.0.1", "http://dl/app.apk")));
		assertEquals("none", check(version("1", "http://dl/app.apk"))); // the portal's seed: same as 1.0
		assertEquals("none", check(version("2.0", " ")));
		assertEquals("error", check(null));
	}

	private static AppVersion version(String version, String url) {
		AppVersion v = new AppVersion();
		v.setVersion(version);
		v.setUrl(url);
		return v;
	}

	/** Runs a check against a portal that answers with the given version (null: it fails). */
	private static String check(final AppVersion answer) throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		ZhiyueModel model = new ZhiyueModel("app", "device", false, new SystemManagers(context),
				new HtmlParserImpl(100), 480, false) {
			@Override
			public AppVersion appVerion() throws HttpException {
				if (answer == null) {
					throw new HttpException("unreachable");
				}
				return answer;
			}
		};
		final List<String> result = Collections.synchronizedList(new ArrayList<String>());
		new VersionChecker(model, context).setCallback(new VersionChecker.Callback() {
			@Override
			public void newVersion(String url, String version, String desc) {
				result.add("new " + version + " " + url);
			}

			@Override
			public void noNewVersion() {
				result.add("none");
			}

			@Override
			public void onError(Exception e) {
				result.add("error");
			}
		}).check();
		long end = System.currentTimeMillis() + 5000;
		while (result.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, result.size());
		return result.get(0);
	}
}
