package com.dormevio.zhiyue.android.view.activity.article;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * Wraps the comment_load_more footer row: "more" text while more can be loaded, a spinner while
 * loading and "no more" once the list is complete.
 */
public class CommentListFooter {

	final View footer;
	final TextView loadMoreText;
	final ProgressBar loadMoreProgress;

	public CommentListFooter(View footer) {
		this.footer = footer;
		loadMoreText = (TextView) footer.findViewById(R.id.load_more);
		loadMoreProgress = (ProgressBar) footer.findViewById(R.id.load_more_img);
		// Starts clickable and showing the "more" text.
		finishLoad(true);
	}

	public View getFooter() {
		return footer;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		footer.setOnClickListener(listener);
	}

	/**
	 * The footer is not clickable while loading, so a second tap cannot start another load.
	 */
	public void setLoading() {
		footer.setClickable(false);
		loadMoreText.setVisibility(View.GONE);
		loadMoreProgress.setVisibility(View.VISIBLE);
	}

	public void finishLoad(boolean hasMore) {
		// With hasMore false the footer stays unclickable, so no load can start once the list is
		// complete.
		footer.setClickable(hasMore);
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setVisibility(View.VISIBLE);
		// The text is set on every finish because the same row shows both "more" and "no more".
		loadMoreText.setText(hasMore ? R.string.more : R.string.no_more);
	}
}
