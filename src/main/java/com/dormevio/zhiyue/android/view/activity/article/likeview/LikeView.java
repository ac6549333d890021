/*
 * Wraps a like button and its count label so a controller can toggle their visibility, show the
 * liked icon and restore the unliked one.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class LikeView {
	final ImageButton likeButton;
	final TextView likeCount;

	/**
	 * The icon that reset restores; setImageButtonResource changes only this stored value, so the
	 * visible icon changes at the next reset call.
	 */
	private int likeButtonRes = R.drawable.ico_article_like;

	public LikeView(ImageButton likeButton, TextView likeCount) {
		this.likeButton = likeButton;
		this.likeCount = likeCount;
	}

	public void show() {
		likeButton.setVisibility(View.VISIBLE);
		likeCount.setVisibility(View.VISIBLE);
	}

	public void hide() {
		likeButton.setVisibility(View.GONE);
		likeCount.setVisibility(View.GONE);
	}

	public void setLikeClickListerner(View.OnClickListener onClickListener) {
		likeButton.setOnClickListener(onClickListener);
	}

	/**
	 * Zero or a negative count clears the label instead of showing 0.
	 */
	public void setLikeCount(int count) {
		if (count > 0) {
			likeCount.setText(count + "");
		} else {
			likeCount.setText("");
		}
	}

	public void setLiked() {
		likeButton.setImageResource(R.drawable.ico_article_liked);
	}

	public void reset() {
		likeButton.setImageResource(likeButtonRes);
	}

	public ImageButton getImageButton() {
		return likeButton;
	}
	
	public void setImageButtonResource(int res){
		this.likeButtonRes = res;
	}
}
