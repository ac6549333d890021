/*
 * Wraps a MediaPlayer for one file. startPlaying prepares synchronously, installs completion and
 * error listeners, swaps the new player in under the lock, registers it in the AudioPlayMap, then
 * starts it. pause, resume and isPlaying check the paused flag as well as the current player.
 * release clears the field under the lock, then unregisters and stops outside it, so a second
 * call, or one after a natural end, does nothing more.
 */
package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaPlayer;

import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.ayncio.ArticleAudioPlayerTask;

import java.io.File;
import java.io.IOException;

/**
 * 播放一个音频文件。开始播放后登记在 AudioPlayMap 中，播放完毕或出错时释放并移除，
 * 并通知 callback（onCompleted / onError，在主线程）。
 */
public class AudioPlayer {

	private static final String TAG = "AudioPlayer";

	final File file;
	final ArticleAudioPlayerTask.Callback callback;
	final AudioPlayMap audioPlayMap;

	private MediaPlayer mediaPlayer;
	private boolean paused = false;

	public AudioPlayer(File file, ArticleAudioPlayerTask.Callback callback, AudioPlayMap audioPlayMap) {
		this.file = file;
		this.callback = callback;
		this.audioPlayMap = audioPlayMap;
	}

	/**
	 * 准备并开始播放；文件不能播放时抛出异常，播放器不登记。
	 */
	public void startPlaying() throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
		} catch (IOException e) {
			// The player is freed before rethrowing, so a failed prepare leaves no native player
			// behind and nothing registered.
			player.release();
			throw e;
		} catch (RuntimeException e) {
			player.release();
			throw e;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// release runs before the callback, so the callback sees the player already
				// unregistered and isPlaying returning false.
				release();
				if (callback != null) {
					callback.onCompleted();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "play " + file + " error " + what + "/" + extra);
				release();
				if (callback != null) {
					callback.onError("播放出错");
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		MediaPlayer old;
		synchronized (this) {
			old = mediaPlayer;
			mediaPlayer = player;
			paused = false;
		}
		// Calling startPlaying again on the same object restarts playback from the beginning; the
		// replaced player is stopped and freed.
		if (old != null) {
			try {
				// stop throws IllegalStateException in some player states; the exception is
				// ignored so that release still runs.
				old.stop();
			} catch (IllegalStateException e) {
			}
			old.release();
		}
		if (audioPlayMap != null) {
			audioPlayMap.put(file.getAbsolutePath(), this);
		}
		player.start();
	}

	public synchronized boolean isPlaying() {
		// The paused flag is checked as well as the player state, so a paused player reports
		// false.
		return mediaPlayer != null && !paused && mediaPlayer.isPlaying();
	}

	public synchronized boolean isPaused() {
		return mediaPlayer != null && paused;
	}

	public synchronized void pause() {
		if (mediaPlayer != null && !paused) {
			mediaPlayer.pause();
			paused = true;
		}
	}

	public synchronized void resume() {
		if (mediaPlayer != null && paused) {
			mediaPlayer.start();
			paused = false;
		}
	}

	/**
	 * 停止并释放，从 AudioPlayMap 中移除。
	 */
	void release() {
		MediaPlayer player;
		synchronized (this) {
			player = mediaPlayer;
			mediaPlayer = null;
			paused = false;
		}
		if (audioPlayMap != null) {
			audioPlayMap.remove(file.getAbsolutePath(), this);
		}
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
		}
	}
}
