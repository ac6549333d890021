/*
 * Runs doInBackground on a thread pool and reports results on the main thread through one lazily
 * created main-looper Handler. executeOnExecutor calls onPreExecute on the caller's thread, wraps
 * the work in a FutureTask and submits it. The callable marks the task as invoked and posts the
 * result, while the future's done hook posts a cancel notice only when the work never started. The
 * cancelled flag, read on the main thread when the posted result runs, chooses between
 * onPostExecute and the onCancelled callbacks.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 项目自带的 android.os.AsyncTask：doInBackground 在线程池中执行，onPreExecute / onPostExecute /
 * onCancelled 在主线程执行。execute 须在主线程调用，每个任务只能执行一次。
 */
public abstract class AsyncTask<Params, Progress, Result> {

	/**
	 * Shared default pool of 5 daemon threads used by execute.
	 */
	private static final Executor EXECUTOR = newExecutor(5, "AsyncTask");

	/**
	 * 固定大小的线程池，线程为守护线程。
	 */
	public static Executor newExecutor(int threads, final String name) {
		return Executors.newFixedThreadPool(threads, new ThreadFactory() {
			// Numbers threads from 1, giving names like "AsyncTask #1".
			private final AtomicInteger count = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name + " #" + count.getAndIncrement());
				// Daemon threads do not keep the process's JVM alive.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	private static Handler handler;

	/**
	 * Set by cancel and checked only when the posted result runs. A cancel that arrives after
	 * doInBackground returns therefore still turns onPostExecute into onCancelled(result).
	 */
	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * Tells done() whether call() ever ran, so a task cancelled before running still gets
	 * onCancelled().
	 */
	private final AtomicBoolean invoked = new AtomicBoolean();
	private FutureTask<Result> future;

	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	/**
	 * 任务被取消且 doInBackground 已经执行时调用，默认转给 onCancelled()。
	 */
	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set even if the task was never executed; future.cancel returns false once
		// the work has completed.
		cancelled.set(true);
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(EXECUTOR, params);
	}

	/**
	 * 在指定的线程池中执行（例如图片加载用自己的线程池，不占用其他任务的线程）。
	 */
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
		// A non-null future marks the task as executed, so a second call throws.
		if (future != null) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		onPreExecute();
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				invoked.set(true);
				Result result = null;
				try {
					result = doInBackground(params);
				} catch (final RuntimeException e) {
					// 与系统 AsyncTask 一样，后台异常让应用崩溃，而不是悄悄吞掉
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							// Rethrown inside a posted Runnable so the exception surfaces on the
							// main thread; no result is posted in this case.
							throw new RuntimeException("An error occured while executing doInBackground()", e);
						}
					});
					return null;
				}
				// Posted even when cancelled during doInBackground; postResult's isCancelled check
				// routes it.
				postResult(result, true);
				return result;
			}
		}) {
			@Override
			protected void done() {
				// 未开始就被取消：仍然在主线程通知 onCancelled()
				if (!invoked.get()) {
					// done() also runs after normal completion or after a cancel mid-run; invoked
					// is then true and call() has already handled the outcome.
					postResult(null, false);
				}
			}
		};
		executor.execute(future);
		return this;
	}

	private void postResult(final Result result, final boolean ran) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// ran separates a result from doInBackground, which goes to onCancelled(result),
				// from a task that never started, which goes to onCancelled().
				if (isCancelled()) {
					if (ran) {
						onCancelled(result);
					} else {
						onCancelled();
					}
				} else {
					onPostExecute(result);
				}
			}
		});
	}
}
