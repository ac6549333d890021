package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Counts of new feedback on the user's own contribs: comments and stars (likes).
 */
public class MyFeedback {
	int comment;
	int star;

	public MyFeedback() {
	}

	/**
	 * Builds counts directly without going through the JSON binding.
	 */
	public MyFeedback(int comment, int star) {
		this.comment = comment;
		this.star = star;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/** The community screen's banner text. */
	@Override
	public String toString() {
		// Fixed Chinese text; zero counts still show, e.g. comment 2 and star 0 give "新评论 2，新喜欢
		// 0".
		return "新评论 " + comment + "，新喜欢 " + star;
	}
}
