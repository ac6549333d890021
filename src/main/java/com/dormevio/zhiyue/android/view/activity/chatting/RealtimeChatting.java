/*
 * Fetches new chat messages in the background at a widening interval. start cancels any earlier
 * scheduler, creates a new CycleScheduler, and gives it a runnable whose context is an
 * AtomicInteger counting idle rounds. Each run sleeps, then, unless canceled, does a remote-only
 * query after the cached list's next value and passes any new count to the receiver. stop cancels
 * the current scheduler; isRuning and isScheduled return false before the first start.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpException;

public class RealtimeChatting {

	final static String TAG = "RealtimeChatting";

	final ChattingMessageManager chattingMessageManager;

	final String userId;

	CycleScheduler scheduler;

	public RealtimeChatting(ChattingMessageManager chattingMessageManager,
			String userId) {
		super();
		this.chattingMessageManager = chattingMessageManager;
		this.userId = userId;
	}

	public boolean isRuning() {
		return scheduler != null && scheduler.isRuning();
	}

	public boolean isScheduled() {
		return scheduler != null && scheduler.isScheduled();
	}

	public void start(final long duration, final NewMessageReceiver receiver) {
		stop();

		scheduler = new CycleScheduler(true);
		scheduler.schedule(new CycleScheduler.Runnable() {

			@Override
			public void run(Object context) {
				AtomicInteger times = (AtomicInteger) context;
				// The wait grows with the number of idle rounds; see sleep for the formula.
				sleep(duration, times.intValue());

				if (!scheduler.isCanceled()) {
					ChattingMessages chattingMessages = chattingMessageManager
							.getChattingMessages();
					if (chattingMessages != null) {
						String next = chattingMessages.getNext();

						try {
							Log.d(TAG, "chatting next = " + next);
							ZhiyueEventTrace.realtimeMsgQueryTimes(duration
									+ "");
							// Up to 100 messages after next are requested for userId, from the
							// remote source only.
							int numberNew = chattingMessageManager
									.queryChattingMessageList(
											ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, null, next,
											100, userId);
							if (numberNew > 0) {
								if (receiver != null) {
									receiver.onNewMessage(numberNew);
									// The reset is followed by the increment below, so after new
									// messages the counter is 1 and the wait is back to the base
									// duration.
									times.set(0);
								}
							}
						} catch (NetworkUnusableException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (HttpException e) {
							e.printStackTrace();
						} catch (DataParserException e) {
							e.printStackTrace();
						}
					}
					// This also runs when no message list is cached or the query failed, so those
					// rounds lengthen the interval too.
					times.incrementAndGet();
				}
			}
		}, 0L, new AtomicInteger(0));
	}

	private void sleep(final long duration, final int times) {
		// The interval grows by one duration every six rounds. With duration 5000, rounds 0 to 5
		// wait 5000 ms, rounds 6 to 11 wait 10000 ms, and round 12 waits 15000 ms.
		long sleepTime = duration * (times / 6 + 1);
		Log.d(TAG, "sleepTime = " + sleepTime);
		int sleepItem = 1000;
		// Sleeping in one-second slices lets a cancel take effect within about a second. The
		// integer division drops any remainder, so 2500 ms sleeps two slices and anything under
		// 1000 ms does not sleep at all.
		for (long i = 0, size = sleepTime / sleepItem; i < size; i++) {
			try {
				if (!scheduler.isCanceled()) {
					Thread.sleep(sleepItem);
				} else {
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// After an interrupt, one more slice is attempted; a second interrupt is printed
				// and the loop goes on.
				try {
					if (!scheduler.isCanceled()) {
						Thread.sleep(sleepItem);
					} else {
						break;
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public void stop() {
		if (scheduler != null)
			scheduler.cancel();
	}

	public interface NewMessageReceiver {
		public abstract void onNewMessage(int number);
	}
}
