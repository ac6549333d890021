/*
 * A plain holder of four int counters, each 0 until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Counters of an article or contrib.
 */
public class ArticleStatBvo {
	int views;
	int likes;
	int shares;
	int comments;

	public ArticleStatBvo() {
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getShares() {
		return shares;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}
}
