/*
 * Switches a comment field between its text and voice sub-layouts by comment type and fills the
 * visible one. Child views are cached in a holder on the field's tag. Each construction creates a
 * fresh CommentTextView or CommentAudioView and stores it in that holder, where the getters read
 * it back.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;

public class CommentContentView {

	private class ViewHolder {
		View voiceRoot;
		View textRoot;
		
		CommentTextView commentTextView;
		CommentAudioView commentAudioView;
	}

	final View root;

	public CommentContentView(View root, ArticleComment comment) {
		this.root = root;

		ViewHolder viewHolder = null;
		Object holder = root.getTag();
		if (holder == null) {
			viewHolder = new ViewHolder();
			viewHolder.voiceRoot = root.findViewById(R.id.voice_field);
			viewHolder.textRoot = root.findViewById(R.id.text_field);
			root.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) holder;
		}

		View voiceRoot = viewHolder.voiceRoot;
		View textRoot = viewHolder.textRoot;

		// Type 0 is text; every other value, not only 1, shows the voice layout.
		if (comment.getType() == 0) {
			// Stored in the shared holder, so the getters of any CommentContentView on this same
			// root see it; the other sub-view field keeps what an earlier binding set, or null if
			// none did.
			viewHolder.commentTextView = new CommentTextView(textRoot);
			textRoot.setVisibility(View.VISIBLE);
			voiceRoot.setVisibility(View.GONE);
			viewHolder.commentTextView.setText(comment.getText());

		} else {
			viewHolder.commentAudioView = new CommentAudioView(voiceRoot);

			textRoot.setVisibility(View.GONE);
			voiceRoot.setVisibility(View.VISIBLE);
			viewHolder.commentAudioView.setAudioLength(AudioRecorder.formatSecond(comment.getSecond()));
			
			viewHolder.commentAudioView.setTextVoiceReply(comment.getText());
			
		}
	}
	
	public CommentTextView getCommentTextView(){
		ViewHolder holder = (ViewHolder) root.getTag();
		return holder != null ? holder.commentTextView : null;
	}
	
	public CommentAudioView getCommentAudioView(){
		ViewHolder holder = (ViewHolder) root.getTag();
		return holder != null ? holder.commentAudioView : null;
	}
}
