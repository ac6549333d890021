/*
 * Shared base of the comment row factories. It keeps the context and audio player map, and binds a
 * row's comment field through CommentContentView, wiring audio playback for voice comments.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;

public abstract class CommentItemViewFactoryBase {
	final Context context;
	final ZhiyueModel zhiyueModel;
	final AudioPlayMap players;

	public CommentItemViewFactoryBase(Context context, ZhiyueModel zhiyueModel, AudioPlayMap players) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.players = players;
	}
	
	public abstract View rebuild(View root, ArticleComment comment);

	protected void initCommentContent(View root, ArticleComment comment) {

		CommentContentView commentContentView = new CommentContentView(root, comment);
		// Only type 1 registers play events; a non-zero type other than 1 still gets the voice
		// layout but no playback wiring.
		if (comment.getType() == 1) {
			CommentAudioView commentAudioView = commentContentView.getCommentAudioView();
			commentAudioView.getView().registePlayEvent(context, players, null, comment.getId(), false);
		}
	}

	protected void resetAudioState(View root, ArticleComment comment) {
		// Building a CommentContentView rebinds the field's visibility and text as a side effect
		// before the audio state is reset.
		CommentContentView commentContentView = new CommentContentView(root, comment);
		if (comment.getType() == 1) {
			CommentAudioView commentAudioView = commentContentView.getCommentAudioView();
			commentAudioView.getView().resetState();
		}
	}
}
