/*
 * Checks VersionChecker.compareVersion against the app's own versionName: the result is positive
 * when the first version is newer, zero when equal and negative when older.
 */
package com.dormevio.zhiyue.android.update;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The portal's version against the app's own versionName. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionCheckerTest {

	@Test
	public void comparesWithTheAppsVersionName() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		// The running package's versionName, read from the package manager.
		String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		assertTrue(VersionChecker.compareVersion("1.0.1", current) > 0);
		assertEquals(0, VersionChecker.compareVersion("1", current)); // the portal seed's version: no update
		assertTrue(VersionChecker.compareVersion("0.9", current) < 0);
		// Parts compare as numbers, so 10 beats 9 even though "1.10" sorts before "1.9" as text.
		assertTrue(VersionChecker.compareVersion("1.10", "1.9") > 0);
	}
}
