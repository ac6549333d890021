/*
 * Drives the play, pause and continue buttons and progress bar of one audio clip through four
 * states, without being a View itself. The caller assigns the public widget fields and then calls
 * registePlayEvent, which builds an AudioPlayMeta and wires its lazily created click listeners to
 * the buttons. A play click either starts a local file, shows a toast, or starts a remote load
 * whose callback then starts playback. Pause and continue look up the player by the last path
 * played, and completion or errors return the buttons to NULL.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayer;
import com.dormevio.zhiyue.android.view.ayncio.ArticleAudioLoaderTask;
import com.dormevio.zhiyue.android.view.ayncio.ArticleAudioPlayerTask;

import java.io.File;

public class AudioView {

	public enum Stat {
		NULL, LOADING, PLAYING, PAUSING
	};

	public Button playButton;
	public Button continueButton;
	public Button pauseButton;

	public ProgressBar progressBar;
	public TextView audioSecond;
	/**
	 * Null until registePlayEvent runs, and replaced on each call to it.
	 */
	protected AudioPlayMeta playMeta;

	/**
	 * Appends a double-quote mark, so 12 shows as 12"; the unit is whatever the caller passes.
	 */
	public void setAudioLength(long length) {
		this.audioSecond.setText(length + "\"");
	}

	public void resetState() {
		setAudioPlayStat(Stat.NULL);
	}

	/**
	 * All five widget fields must be set before this call, because it sets their listeners and
	 * resetState changes their visibility. Calling it again for another clip swaps in a new
	 * AudioPlayMeta, so the earlier clip's listeners and playingAudioFile are dropped and the view
	 * starts idle.
	 */
	public void registePlayEvent(Context context, AudioPlayMap players,
			String audioFile, String audioId, boolean onlyLocal) {
		playMeta = new AudioPlayMeta(context, players, audioFile, audioId,
				onlyLocal);
		this.playButton.setOnClickListener(playMeta.getPlayClickListener());
		this.pauseButton.setOnClickListener(playMeta.getPauseClickListener());
		this.continueButton.setOnClickListener(playMeta
				.getContinueClickListener());
		resetState();
	}

	/**
	 * Every state sets all four widgets, so no visibility from an earlier state carries over. In
	 * PLAYING and PAUSING the play button is GONE and gives up its layout space, while continue
	 * and pause are only INVISIBLE and keep theirs.
	 */
	protected void setAudioPlayStat(Stat stat) {
		switch (stat) {
		case NULL:
			this.playButton.setVisibility(View.VISIBLE);
			this.continueButton.setVisibility(View.INVISIBLE);
			this.progressBar.setVisibility(View.INVISIBLE);
			this.pauseButton.setVisibility(View.INVISIBLE);
			break;
		case LOADING:
			this.playButton.setVisibility(View.VISIBLE);
			this.continueButton.setVisibility(View.INVISIBLE);
			this.progressBar.setVisibility(View.VISIBLE);
			this.pauseButton.setVisibility(View.INVISIBLE);
			break;
		case PLAYING:
			this.playButton.setVisibility(View.GONE);
			this.continueButton.setVisibility(View.INVISIBLE);
			this.progressBar.setVisibility(View.INVISIBLE);
			this.pauseButton.setVisibility(View.VISIBLE);
			break;
		case PAUSING:
			this.playButton.setVisibility(View.GONE);
			this.continueButton.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.INVISIBLE);
			this.pauseButton.setVisibility(View.INVISIBLE);
			break;
		}
	}

	public class AudioPlayMeta {
		final Context context;
		final AudioPlayMap players;
		final String audioFile;
		final String audioId;
		final boolean onlyLocal;

		public AudioPlayMeta(Context context, AudioPlayMap players,
				String audioFile, String audioId, boolean onlyLocal) {
			this.context = context;
			this.players = players;
			this.audioFile = audioFile;
			this.audioId = audioId;
			this.onlyLocal = onlyLocal;
		}

		/**
		 * Key into players for the clip this meta started. A local play or a loaded remote file
		 * sets it; while it is null, pause and continue do nothing.
		 */
		String playingAudioFile = null;

		View.OnClickListener continuClickListener = null;
		View.OnClickListener pauseClickListener = null;
		View.OnClickListener playClickListener = null;

		ArticleAudioLoaderTask.Callback remoteAudioLoaderCallBack = null;
		ArticleAudioPlayerTask.Callback audioPlayeCallBack = null;

		/**
		 * Built once per meta and shared by every player task it starts. A start message only
		 * shows a toast and leaves the PLAYING state alone.
		 */
		public ArticleAudioPlayerTask.Callback getAudioPlayeCallBack() {
			if (audioPlayeCallBack == null) {
				audioPlayeCallBack = new ArticleAudioPlayerTask.Callback() {

					@Override
					public void onStarted(String errorMessage) {
						if (StringUtils.isNotBlank(errorMessage))
							Toast.makeText(context, errorMessage,
									Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCompleted() {
						resetState();
					}

					@Override
					public void onError(String errorMessage) {
						if (StringUtils.isNotBlank(errorMessage))
							Toast.makeText(context, errorMessage,
									Toast.LENGTH_SHORT).show();
						resetState();
					}
				};
			}

			return audioPlayeCallBack;
		}

		public ArticleAudioLoaderTask.Callback getRemoteAudioLoaderCallBack() {
			if (remoteAudioLoaderCallBack == null) {
				remoteAudioLoaderCallBack = new ArticleAudioLoaderTask.Callback() {

					@Override
					public void handle(ArticleAudioLoaderTask.Result result) {
						File file = result.getFile();
						if (file == null) {
							resetState();
							Toast.makeText(context, "请检查网络配置",
									Toast.LENGTH_SHORT).show();
						} else {
							playingAudioFile = file.getAbsolutePath();
							if (StringUtils.isNotBlank(result.getError())) {
								Toast.makeText(context, result.getError(),
										Toast.LENGTH_SHORT).show();
								resetState();
							} else if (file.exists()) {
								setAudioPlayStat(AudioView.Stat.PLAYING);
								new ArticleAudioPlayerTask(file, players)
										.setCallBack(getAudioPlayeCallBack())
										.execute();
							} else {
								resetState();
								Toast.makeText(context, "未知错误",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				};
			}

			return remoteAudioLoaderCallBack;
		}

		public View.OnClickListener getContinueClickListener() {
			if (continuClickListener == null) {
				continuClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acts only on a player found under the stored path that reports paused;
						// otherwise the click changes nothing.
						if (!StringUtils.isBlank(playingAudioFile)) {
							AudioPlayer audioPlayer = players
									.get(playingAudioFile);
							if (audioPlayer != null && audioPlayer.isPaused()) {
								audioPlayer.resume();
								setAudioPlayStat(AudioView.Stat.PLAYING);
							}
						}
					}
				};
			}

			return continuClickListener;
		}

		public View.OnClickListener getPauseClickListener() {
			if (pauseClickListener == null) {
				pauseClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acts only on a player found under the stored path that reports playing;
						// otherwise the buttons stay as they are.
						if (!StringUtils.isBlank(playingAudioFile)) {
							AudioPlayer audioPlayer = players
									.get(playingAudioFile);
							if (audioPlayer != null && audioPlayer.isPlaying()) {
								audioPlayer.pause();
								setAudioPlayStat(AudioView.Stat.PAUSING);
							}
						}
					}
				};
			}

			return pauseClickListener;
		}

		public View.OnClickListener getPlayClickListener() {
			if (playClickListener == null) {
				playClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checked first: with four or more entries in players, no clip starts,
						// even a local one.
						if (players.size() > 3) {
							Toast.makeText(context, "你打开太多语音播放了",
									Toast.LENGTH_SHORT).show();
						} else if (audioFile != null
								&& new File(audioFile).exists()) {
							playingAudioFile = audioFile;
							setAudioPlayStat(AudioView.Stat.PLAYING);
							new ArticleAudioPlayerTask(new File(audioFile),
									players).setCallBack(
									getAudioPlayeCallBack()).execute();
						} else if (audioId == null || audioId.equals("-1")
								|| onlyLocal) {
							// Reached when no usable local file exists and a remote load is not
							// allowed: the id is null, the id is "-1", or onlyLocal is set.
							Toast.makeText(context, "本地数据已被删除",
									Toast.LENGTH_SHORT).show();
						} else {
							setAudioPlayStat(AudioView.Stat.LOADING);
							ZhiyueApplication application = (ZhiyueApplication) context
									.getApplicationContext();
							new ArticleAudioLoaderTask(application
									.getZhiyueModel(), audioId)
									.setCallBack(
											getRemoteAudioLoaderCallBack())
									.execute();
						}
					}

				};
			}

			return playClickListener;
		}
	}

}
