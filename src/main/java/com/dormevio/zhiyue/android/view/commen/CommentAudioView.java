/*
 * Wraps the voice part of a comment. Its holder extends AudioView, so the play, pause and continue
 * buttons, the progress bar and the length label live on one object. That object is cached as the
 * voice root's tag, together with an optional text reply shown with the audio. Because of the tag,
 * a rebound row keeps the same AudioView instance.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.AudioView;

public class CommentAudioView {

	public class ViewHolder extends AudioView{
		TextView comment_text_voice_reply;
	}
	
	ViewHolder viewHolder;

	public CommentAudioView(View root) {
		// Only the first construction on a given root looks up views; later ones pick up the
		// cached holder unchanged.
		Object holder = root.getTag();
		if (holder == null) {
			viewHolder = new ViewHolder();
			viewHolder.comment_text_voice_reply = (TextView) root
					.findViewById(R.id.comment_text_voice_reply);
			viewHolder.playButton = (Button) root.findViewById(R.id.btn_play);
			viewHolder.pauseButton = (Button) root.findViewById(R.id.btn_pause);
			viewHolder.progressBar = (ProgressBar) root
					.findViewById(R.id.progressBar);
			viewHolder.continueButton = (Button) root
					.findViewById(R.id.btn_continue);
			viewHolder.audioSecond = (TextView) root
					.findViewById(R.id.comment_length);
			root.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) holder;
		}
	}
	
	public ViewHolder getView(){
		return viewHolder;
	}

	public void setAudioLength(long length) {
		viewHolder.setAudioLength(length);
	}

	public void setTextVoiceReply(String text) {
		// Blank or null text hides the reply line instead of showing an empty one.
		if (StringUtils.isNotBlank(text)) {
			viewHolder.comment_text_voice_reply.setVisibility(View.VISIBLE);
			viewHolder.comment_text_voice_reply.setText(text);
		}
		else
			viewHolder.comment_text_voice_reply.setVisibility(View.GONE);
	}

}
