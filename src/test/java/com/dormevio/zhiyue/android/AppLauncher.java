package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.dormevio.zhiyue.android.utils.UserSettings;

import portal.PortalServer;

/**
 * The app's start: runs the portal stand-in on a free loopback port (reached through the JVM proxy
 * settings), launches the manifest's launcher activity, follows the activities it starts until the
 * main screen shows the portal's items, prints what opened and the texts shown, and saves a PNG of
 * the screen under target/. Run it with: mvn -q test -Dtest=AppLauncher
 * Options: -Dvariant=default|community|grid|card|vip|cover starts as that build variant;
 * -Dupdate=2.0 has the portal offer a newer version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = startPortal();
		if (System.getProperty("variant") != null) {
			useVariant(portal, System.getProperty("variant"));
		}
		if (System.getProperty("update") != null) {
			portal.store().publishVersion(System.getProperty("update"), "新版本 " + System.getProperty("update"));
		}
	}

	@After
	public void stopPortal() {
		// Only the server stops; the proxy properties stay set for the rest of the JVM.
		portal.stop();
	}

	@Test
	public void launch() throws Exception {
		List<Activity> opened = launch(30);
		for (Activity activity : opened) {
			System.out.println("Activity: " + activity.getClass().getName());
		}
		// The last started activity is taken as the one on screen.
		Activity top = opened.get(opened.size() - 1);
		System.out.println("Texts on screen:");
		for (String text : texts(top)) {
			System.out.println("  " + text);
		}
		// Only the most recent dialog is printed, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			for (String text : texts(dialog.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		}
		File png = new File("target/app-start.png");
		// This creates target/ when it is not there yet.
		png.getParentFile().mkdirs();
		View decor = top.getWindow().getDecorView();
		// The decor must already be laid out: createBitmap throws on a zero width or height.
		// NATIVE graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}

	/**
	 * Starts the launcher activity and every activity it goes on to start, running the main looper
	 * and the app's background work, until a started screen has been quiet for three seconds or
	 * the given seconds are up.
	 */
	public static List<Activity> launch(int seconds) throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<Activity> opened = new ArrayList<Activity>();
		opened.add(start(intent));
		long end = System.currentTimeMillis() + seconds * 1000L;
		// The quiet deadline stays unbounded until a second activity starts. Each start then
		// allows three more seconds for the next one.
		long quiet = Long.MAX_VALUE;
		while (System.currentTimeMillis() < Math.min(end, quiet)) {
			// At 20 ms this runs about one slice: 200 ms of looper time plus a 20 ms real sleep.
			run(20); // one pass
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component cannot be resolved to a class here, so they are skipped.
			if (next != null && next.getComponent() != null) {
				opened.add(start(next));
				quiet = System.currentTimeMillis() + 3000;
			}
		}
		return opened;
	}

	/** Runs the portal stand-in on a free loopback port and points the JVM proxy settings at it. */
	public static PortalServer startPortal() throws Exception {
		PortalServer portal = new PortalServer();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		// Port 0 lets the server pick a free port, and start returns the port it chose.
		System.setProperty("http.proxyPort", String.valueOf(portal.start(0)));
		return portal;
	}

	/**
	 * Makes the start one of a build variant (see PortalStore.useVariant): the stand-in answers
	 * the variant's build params. The variant's build would read them from its own strings.xml
	 * until the portal answers (the splash's VIP check, the navigation); this build has the
	 * default strings.xml, so they are left where the app keeps the portal's last answer, as a
	 * start of the variant finds them.
	 */
	public static void useVariant(PortalServer portal, String name) {
		portal.store().useVariant(name);
		// The params are stored before any activity starts, so the splash reads them at once.
		UserSettings.getInstance(RuntimeEnvironment.getApplication()).setBuildParam(portal.store().buildParamJson());
	}

	/** Runs the main looper and the app's background work for ms milliseconds. */
	public static void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// idleFor advances the paused main looper's clock so delayed posts run; the sleep
			// gives background threads real time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Starts the activity the last action started and lets it load. */
	public static Activity next() throws Exception {
		run(300);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails the test when the last action started no activity.
		assertNotNull("nothing started", started);
		Activity a = start(started);
		run(1500);
		return a;
	}

	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// ready.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts the activity's window shows. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Subtrees that are gone or invisible are skipped entirely.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	/** The first view of the type in the tree, with the text if one is given (the type is then a TextView). */
	public static <T extends View> T find(View v, Class<T> type, String text) {
		// When text is given and the matching type is not a TextView, the cast throws
		// ClassCastException.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
