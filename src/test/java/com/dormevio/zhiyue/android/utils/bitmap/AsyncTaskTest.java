package com.dormevio.zhiyue.android.utils.bitmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The project's AsyncTask: work off the main thread, then either the result or the cancel on the main looper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskTest {

	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * started tells the test doInBackground is running; release holds it there until the test lets
	 * it return.
	 */
	final CountDownLatch started = new CountDownLatch(1);
	final CountDownLatch release = new CountDownLatch(1);

	class Task extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			events.add(Looper.myLooper() == Looper.getMainLooper() ? "work on main" : "work");
			started.countDown();
			try {
				// Waiting here lets a test cancel while the work is still under way.
				release.await();
			} catch (InterruptedException e) {
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			events.add((Looper.myLooper() == Looper.getMainLooper() ? "result " : "result off main ") + result);
		}

		@Override
		protected void onCancelled(String result) {
			// After a cancel the result goes here in place of onPostExecute.
			events.add("cancelled " + result);
		}

		@Override
		protected void onCancelled() {
			events.add("cancelled");
		}
	}

	@Test
	public void deliversResultOnMainLooper() throws Exception {
		// Released beforehand, so the work returns at once.
		release.countDown();
		new Task().execute("a");
		awaitEvents(2);
		assertEquals("[work, result a]", events.toString());
	}

	@Test
	public void cancelledWhileRunningGetsNoResult() throws Exception {
		Task task = new Task();
		task.execute("a");
		started.await();
		// false does not interrupt: the work still returns "a", which must reach
		// onCancelled(String) and not onPostExecute.
		task.cancel(false);
		release.countDown();
		awaitEvents(2);
		// Exactly two events: the no-argument onCancelled does not also run.
		assertEquals("[work, cancelled a]", events.toString());
	}

	private void awaitEvents(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (events.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// After the count is reached, a short wait and one more idle let a late callback arrive,
		// so an extra event fails the assertions.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
