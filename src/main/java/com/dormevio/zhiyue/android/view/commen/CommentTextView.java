/*
 * Sets a comment's text on the comment_text view found under the given root.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class CommentTextView {

	final TextView commentText;

	public CommentTextView(View root) {
		commentText = (TextView)root.findViewById(R.id.comment_text);
	}
	
	public void setText(String comment){
		commentText.setText(comment);
	}
}
