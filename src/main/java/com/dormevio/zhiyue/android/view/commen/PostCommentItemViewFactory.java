/*
 * Fills a compact comment row with only the user name and comment content, hiding the row when
 * there is no comment. It never inflates, so a null root comes back as null. Voice comments get
 * their play events through the base class.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

public class PostCommentItemViewFactory extends CommentItemViewFactoryBase {

	private class ViewHolder {
		TextView userNameView;
		View commentContentView;
	}

	public PostCommentItemViewFactory(Context context, ZhiyueModel zhiyueModel, AudioPlayMap players) {
		super(context, zhiyueModel, players);
	}

	@Override
	public View rebuild(View root, ArticleComment comment) {
		// Callers must supply an inflated row; nothing is bound here.
		if (root == null) {

		} else {

			ImageWorker.recycleImageViewChilds(root);
			// A slot without a comment is cleared by hiding it.
			root.setVisibility(comment == null ? View.GONE : View.VISIBLE);
			if (comment == null) {
				return root;
			}

			ViewHolder viewHolder = null;
			Object holder = root.getTag();
			// The holder is built once per row view and reused on later rebinds.
			if (holder == null) {
				viewHolder = new ViewHolder();
				viewHolder.userNameView = (TextView) root.findViewById(R.id.username);
				viewHolder.commentContentView = root.findViewById(R.id.comment_field);
				root.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) holder;
			}

			viewHolder.userNameView.setText((comment.getUserName()));
			super.initCommentContent(viewHolder.commentContentView, comment);
		}

		return root;
	}
}
