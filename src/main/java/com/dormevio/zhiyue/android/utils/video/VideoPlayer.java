/*
 * Opens a video in whichever installed app handles a view intent with a video MIME type. The card
 * overload pulls the source URL out of the article's content hint and hands it to the string
 * overload. The string overload builds a short-lived instance just to run play.
 */
package com.dormevio.zhiyue.android.utils.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.system.SystemManagers;

public class VideoPlayer {

	Context context;
	String video_url;

	/**
	 * Reads the source through the article, content and video hint chain, so every link must be
	 * non-null.
	 */
	public static void startPlay(CardMetaAtom article, Context context) {
		String src = article.getArticle().getContent()
				.getVideoHint().getSrc();
		startPlay(src, context);
	}

	public static void startPlay(String url, Context context) {
		VideoPlayer player = new VideoPlayer(url, context);
		player.play();
	}

	private VideoPlayer(String video_url, Context context) {
		this.context = context;
		this.video_url = video_url;
	}

	private void play() {
		Uri uri = Uri.parse(video_url);
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		videoIntent.setDataAndType(uri, "video/*");
		videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// When no activity resolves the intent, it shows a short toast instead of starting one.
		if (SystemManagers.intentCanBeHandled(context, videoIntent)) {
			context.startActivity(videoIntent);
		} else {
			Toast.makeText(context, "找不到视频播放器", Toast.LENGTH_SHORT).show();
		}
	}

}
