/*
 * A Timer that, after a delay, runs a callback over and over on its timer thread until it is
 * cancelled, tracking its stage in an atomic state. schedule marks SCHEDULED, and the task moves
 * to RUNNING through compare-and-set before looping. A task that fires in any other state only
 * logs. cancel sets CANCELLED before stopping the Timer.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import com.dormevio.zhiyue.android.utils.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class CycleScheduler extends Timer {

	static final String TAG = "CycleScheduler";
	static final int VIRGIN= 0;
	static final int SCHEDULED= 1;
	static final int RUNNING= 2;
	static final int CANCELLED= 3;
	
	AtomicInteger state= new AtomicInteger(VIRGIN);

	public CycleScheduler() {
	}

	public CycleScheduler(String name) {
		super(name);
	}

	public CycleScheduler(boolean isDaemon) {
		super(isDaemon);
	}

	public CycleScheduler(String name, boolean isDaemon) {
		super(name, isDaemon);
	}

	// after the delay, runs the task repeatedly until the scheduler is cancelled
	void schedule(final Runnable runnable, long delay, final Object context) {
		state.set(SCHEDULED);
		super.schedule(new TimerTask() {
			@Override
			public void run() {
				if (state.compareAndSet(SCHEDULED, RUNNING)) {
					// The loop has no pause between calls and ends only when cancel sets
					// CANCELLED, after the current call returns.
					while(state.get()!=CANCELLED)
						runnable.run(context);
				}
				else {
					Log.d(TAG, "schedule(final Runnable runnable, long delay, final Object context)");
				}
			}
		}, delay);
	}

	@Override
	public void cancel() {
		// The flag is set first because Timer.cancel does not stop a task that is already running;
		// only this flag ends the loop.
		state.set(CANCELLED);
		super.cancel();
	}
	
	public boolean isRuning(){
		return state.get() ==RUNNING;
	}

	public boolean isScheduled(){
		return state.get() ==SCHEDULED;
	}

	public boolean isCanceled(){
		return state.get() ==CANCELLED;
	}

	public interface Runnable {
		void run(Object con);
	}

}
