/*
 * Binds up to the first three comments of a list into three fixed item slots found under one root
 * view, and shows a "view more" text with the count of comments beyond those shown. setComments
 * controls whether the whole block, each slot and the more-link are visible, and the item factory
 * fills each visible slot. ressetCommentsAudioState maps the first three comments of a list to the
 * same slots by index, so it lines up with the slots only when given the list last passed to
 * setComments.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

import java.util.List;

public class TribleCommentsView {

	final View commentRootView;

	final CommentItemViewFactoryBase itemViewFactory;
	final ViewGroup commentItem0, commentItem1, commentItem2;
	final TextView viewMoreComment;
	/**
	 * Null unless the three-argument constructor is used; setCommentItem applies it to a slot on
	 * every bind.
	 */
	View.OnClickListener commentItemClickListener = null;

	public TribleCommentsView(CommentItemViewFactoryBase itemViewFactory,
			View commentRootView) {
		this.commentRootView = commentRootView;
		this.itemViewFactory = itemViewFactory;

		// The root view must contain these four ids with these view types, or the casts and later
		// calls fail.
		commentItem0 = (ViewGroup) commentRootView
				.findViewById(R.id.comment_item_0);
		commentItem1 = (ViewGroup) commentRootView
				.findViewById(R.id.comment_item_1);
		commentItem2 = (ViewGroup) commentRootView
				.findViewById(R.id.comment_item_2);
		viewMoreComment = (TextView) commentRootView
				.findViewById(R.id.more_comments);
	}

	public TribleCommentsView(CommentItemViewFactoryBase itemViewFactory,
			View commentRootView, View.OnClickListener commentItemClickListener) {
		this(itemViewFactory, commentRootView);
		this.commentItemClickListener = commentItemClickListener;
	}

	public void hide() {
		commentRootView.setVisibility(View.GONE);
	}

	public void show() {
		commentRootView.setVisibility(View.VISIBLE);
	}

	public void setViewMoreOnClickListener(View.OnClickListener listener) {
		viewMoreComment.setOnClickListener(listener);
	}

	/**
	 * commentCount is the total comment count; the text shows commentCount minus the shown ones, e.g.
	 * commentCount 10 with 5 comments gives "10 - 3 = 7" more.
	 */
	public void setComments(int commentCount, List<ArticleComment> comments) {
		if (comments != null && comments.size() != 0) {
			show();

			ArticleComment comment0, comment1, comment2;
			{
				// Slots past the list size stay null so setCommentItem hides them; comments after
				// the third are never shown.
				comment0 = comments.get(0);
				comment1 = null;
				comment2 = null;
				if (comments.size() > 1) {
					comment1 = comments.get(1);
				}
				if (comments.size() > 2) {
					comment2 = comments.get(2);
				}
			}

			setCommentItem(commentItem0, comment0);
			setCommentItem(commentItem1, comment1);
			setCommentItem(commentItem2, comment2);

			// With a total of 5 and a list of 5, moreCount is 2, but the check below fails (5 > 5
			// is false), so the link stays hidden.
			int moreCount = commentCount - Math.min(3, comments.size());
			// Hidden when commentCount is not above the list size, so a total lower than the list
			// length never shows a negative count.
			if (commentCount > comments.size() && moreCount > 0) {
				viewMoreComment.setVisibility(View.VISIBLE);
				viewMoreComment.setText("查看其它" + moreCount + "条评论");
			} else {
				viewMoreComment.setVisibility(View.GONE);
			}
		} else {
			hide();
		}
	}

	private void setCommentItem(ViewGroup commentItem,
			final ArticleComment comment) {
		// The listener is set even on slots about to be hidden; when it is null, any listener set
		// on a slot earlier is left in place.
		if (commentItemClickListener != null) {
			commentItem.setOnClickListener(commentItemClickListener);
		}
		if (comment == null) {
			commentItem.setVisibility(View.GONE);
		} else {
			commentItem.setVisibility(View.VISIBLE);
			itemViewFactory.rebuild(commentItem, comment);

		}
	}
	
	
	
	//重置评论声音播放的状态
	public void ressetCommentsAudioState(List<ArticleComment> comments){
		// A null or empty list does nothing here, while setComments hides the block in that case.
		if (comments != null && comments.size() != 0) {

			ArticleComment comment0, comment1, comment2;
			{
				comment0 = comments.get(0);
				comment1 = null;
				comment2 = null;
				if (comments.size() > 1) {
					comment1 = comments.get(1);
				}
				if (comments.size() > 2) {
					comment2 = comments.get(2);
				}
			}

			resetAudioState(commentItem0, comment0);
			resetAudioState(commentItem1, comment1);
			resetAudioState(commentItem2, comment2);

		}
	}
	
	private void resetAudioState(ViewGroup commentItem,final ArticleComment comment){
		// Null marks an unused slot, which has nothing to reset.
		if (comment != null) {
			itemViewFactory.resetAudioState(commentItem, comment);

		}

	}

}
