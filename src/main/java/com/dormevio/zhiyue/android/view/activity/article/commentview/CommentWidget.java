/*
 * Holds a comment button and its count label and formats the count: positive values show as
 * digits, while zero or less shows a fixed no-comments text.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.widget.ImageButton;
import android.widget.TextView;

public class CommentWidget {
	final ImageButton commentButton;
	final TextView commentCount;

	public CommentWidget(ImageButton commentButton, TextView commentCount) {
		this.commentButton = commentButton;
		this.commentCount = commentCount;
	}

	public void setCommentCount(int count){
		if (count > 0) {
			commentCount.setText(count + "");
		} else {
			commentCount.setText("暂无评论");
		}
	}

	public ImageButton getImageButton() {
		return commentButton;
	}
}
