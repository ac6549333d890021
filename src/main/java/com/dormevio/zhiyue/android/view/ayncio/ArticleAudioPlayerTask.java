/*
 * Starts playing an audio file on a background thread through an AudioPlayer, which is given the
 * same callback and play map. It then reports to the callback on the main thread whether the start
 * worked. The result string is null on success, and an error message when the file is null or
 * startPlaying throws.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayer;

import java.io.File;

public class ArticleAudioPlayerTask extends AsyncTask<Void, Void, String> {

	final File file;
	AudioPlayMap audioPlayerList;
	Callback callback;
	
	public ArticleAudioPlayerTask setCallBack(Callback callback) {
		this.callback = callback;
		return this;
	}
	
	public ArticleAudioPlayerTask(File file, AudioPlayMap audioPlayerList) {
		this.file = file;
		this.audioPlayerList = audioPlayerList;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		if (file == null) {
			result = "无效的音频文件";
		} else {
			// The callback is handed to the player here, so setCallBack must be called before
			// execute().
			AudioPlayer audioPlayer = new AudioPlayer(file, callback, audioPlayerList);
			try {
				audioPlayer.startPlaying();
			} catch (Exception e) {
				result = "无效的音频文件";
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (callback != null) {
			// With a callback set, onStarted fires once per run; a null argument means playback
			// began.
			callback.onStarted(result);
		}
	}
	
	public static interface Callback {
		void onCompleted();
		void onStarted(String error);
		void onError(String error);
	}
	
}
