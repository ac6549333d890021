/*
 * Binds one article comment onto an existing row view. It caches the row's child views in a holder
 * kept as the view tag, then fills in the name, source badge, friendly time and avatar. It hands
 * the comment field to CommentContentView, whose text or audio sub-view the two getters expose.
 * Unlike the factories, it neither recycles images nor registers audio playback.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class ArticleCommentItemView {

	private class ViewHolder {
		ImageView imageView;
		TextView userNameView;
		TextView commentTimeView;
		View commentFieldView;
		ImageView sns_source;
	}

	final ArticleComment comment;
	final ViewHolder viewHolder;
	final CommentContentView commentContentView;
	final View root;

	public ArticleCommentItemView(View root, ArticleComment comment,
			ZhiyueScopedImageFetcher imageFetcher) {

		this.comment = comment;
		this.root = root;

		// The root's tag must be null or a holder set by this class; a tag of any other type,
		// including the factory's own holder class, makes the cast below throw.
		Object holder = root.getTag();
		if (holder == null) {
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) root.findViewById(R.id.user_avatar);
			viewHolder.userNameView = (TextView) root.findViewById(R.id.user_name);
			viewHolder.sns_source = (ImageView) root.findViewById(R.id.user_icon);
			viewHolder.commentTimeView = (TextView) root.findViewById(R.id.comment_time);
			viewHolder.commentFieldView = root.findViewById(R.id.comment_field);
			root.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) holder;
		}

		viewHolder.userNameView.setText((comment.getUserName()));

		if (viewHolder.sns_source != null) {
			// Source 11 and 12 each show their own small badge, and any other value hides it; the
			// null check allows layouts that lack the user_icon view.
			if (comment.getSource() == 11) {
				viewHolder.sns_source.setImageResource(R.drawable.sns_small_sinaweibo);
				viewHolder.sns_source.setVisibility(View.VISIBLE);
			} else if (comment.getSource() == 12) {
				viewHolder.sns_source.setImageResource(R.drawable.sns_small_qqweibo);
				viewHolder.sns_source.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sns_source.setVisibility(View.GONE);
			}
		}

		viewHolder.commentTimeView.setText(DateUtils.friendDate(comment
				.getCreateTime()));
		// A blank image id loads nothing, so the avatar keeps whatever the reused view already
		// showed.
		if (!StringUtils.isNotBlank(comment.getUserImageId())) {

		} else {
			imageFetcher.loadImage(comment.getUserImageId(), 0, 0,
					viewHolder.imageView);
		}

		this.commentContentView = new CommentContentView(viewHolder.commentFieldView, comment);
	}

	public View getRoot() {
		return root;
	}

	public CommentTextView getCommentTextView(){
		return commentContentView.getCommentTextView();
	}

	public CommentAudioView getCommentAudioView(){
		return commentContentView.getCommentAudioView();
	}
}
