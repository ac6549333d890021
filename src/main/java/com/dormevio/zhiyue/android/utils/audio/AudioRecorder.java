/*
 * Records microphone audio into one file path, and each new recording overwrites it. Recordings
 * are timed against a 60-second cap. startRecording first stops any recording in progress, then
 * configures a MediaRecorder and keeps it only once start succeeds; it then records the start time
 * and schedules the cap callback on the main looper. stopRecording cancels that callback, stamps
 * the stop time and releases the recorder, and getDuration reads both timestamps. Failures at
 * start or during recording reach the listener's onError.
 */
package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;

/**
 * 录音到指定文件（m4a：MPEG-4 容器，AAC 编码）。时长以 0.1 秒为单位，最长 60 秒，
 * 到达时通知 Listener.onDurationReached（主线程）。同一个对象可以反复录音，每次覆盖文件。
 */
public class AudioRecorder {

	private static final String TAG = "AudioRecorder";

	/** 最长录音时长，单位 0.1 秒 */
	public static final long MAX_DURATION = 600;

	public interface Listener {
		void onDurationReached();

		void onError(String errorMessage);
	}

	final String file;
	Listener listener;
	private MediaRecorder recorder;
	private long startTime = 0;
	private long stopTime = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs when the cap elapses; the recorder check skips the notice if recording has already
	 * stopped.
	 */
	private final Runnable durationReached = new Runnable() {
		@Override
		public void run() {
			if (recorder != null && listener != null) {
				listener.onDurationReached();
			}
		}
	};

	public AudioRecorder(String file) {
		this.file = file;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 时长（0.1 秒为单位）换算成显示的秒数，四舍五入，不为零的录音至少 1 秒；例如 123 显示为 12。
	 */
	public static long formatSecond(long duration) {
		if (duration <= 0) {
			return 0;
		}
		// Adding 5 before dividing by 10 rounds half up: 123 gives 128 / 10 = 12 and 125 gives 13.
		// The max makes 1 to 4 tenths show as 1 second.
		return Math.max(1, (duration + 5) / 10);
	}

	public void startRecording() {
		// Releases any earlier recorder and clears its pending cap callback so it is not left
		// running alongside the new one.
		stopRecording();
		MediaRecorder mediaRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder and output file, then
			// prepare and start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(file);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException e) {
			// The half-built recorder is released here because it was never stored in recorder.
			onStartFailed(mediaRecorder, e);
			return;
		} catch (RuntimeException e) {
			onStartFailed(mediaRecorder, e);
			return;
		}
		// Set only after start succeeds; an asynchronous error stops and releases this recorder
		// before the listener hears of it.
		mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				Log.e(TAG, "record error " + what + "/" + extra);
				stopRecording();
				if (listener != null) {
					listener.onError("录音出错");
				}
			}
		});
		recorder = mediaRecorder;
		startTime = SystemClock.elapsedRealtime();
		stopTime = 0;
		// MAX_DURATION is in tenths of a second, so 600 * 100 = 60000 ms.
		handler.postDelayed(durationReached, MAX_DURATION * 100);
	}

	private void onStartFailed(MediaRecorder mediaRecorder, Exception e) {
		Log.e(TAG, "start recording failed", e);
		mediaRecorder.release();
		if (listener != null) {
			listener.onError("无法录音");
		}
	}

	/**
	 * 停止录音；没有在录音时什么也不做。
	 */
	public void stopRecording() {
		// Removed even when no recorder is held, so a stale cap callback cannot fire.
		handler.removeCallbacks(durationReached);
		if (recorder == null) {
			return;
		}
		MediaRecorder mediaRecorder = recorder;
		// Cleared before stop so durationReached and getDuration see the recording as over even if
		// stop throws.
		recorder = null;
		stopTime = SystemClock.elapsedRealtime();
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到数据
			Log.e(TAG, "stop recording failed", e);
		}
		mediaRecorder.release();
	}

	/**
	 * 本次录音时长，单位 0.1 秒；录音中为到现在的时长。
	 */
	public long getDuration() {
		// startTime stays 0 until the first successful start.
		if (startTime == 0) {
			return 0;
		}
		// While recording, the duration runs up to now; afterwards it runs up to stopTime.
		// Milliseconds divided by 100 gives tenths: 12345 ms is 123, and the result is capped at
		// 600.
		long end = recorder != null ? SystemClock.elapsedRealtime() : stopTime;
		return Math.min(MAX_DURATION, (end - startTime) / 100);
	}
}
