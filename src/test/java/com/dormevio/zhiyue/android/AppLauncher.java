package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import portal.PortalServer;

/**
 * The app's start: runs the portal stand-in on a free loopback port (reached through the JVM proxy
 * settings), launches the manifest's launcher activity, follows the activities it starts until the
 * main screen shows the portal's items, prints what opened and the texts shown, and saves a PNG of
 * the screen under target/. Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = startPortal();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	@Test
	public void launch() throws Exception {
		List<Activity> opened = launch(30);
		for (Activity activity : opened) {
			System.out.println("Activity: " + activity.getClass().getName());
		}
		Activity top = opened.get(opened.size() - 1);
		System.out.println("Texts on screen:");
		for (String text : texts(top)) {
			System.out.println("  " + text);
		}
		File png = new File("target/app-start.png");
		png.getParentFile().mkdirs();
		View decor = top.getWindow().getDecorView();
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
		long quiet = Long.MAX_VALUE;
		while (System.currentTimeMillis() < Math.min(end, quiet)) {
			run(20); // one pass
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
		System.setProperty("http.proxyPort", String.valueOf(portal.start(0)));
		return portal;
	}

	/** Runs the main looper and the app's background work for ms milliseconds. */
	public static void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Starts the activity the last action started and lets it load. */
	public static Activity next() throws Exception {
		run(300);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", started);
		Activity a = start(started);
		run(1500);
		return a;
	}

	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts the activity's window shows. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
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
