/*
 * The constructor sets four counters. Only likeCount and commentCount have getters and setters, so
 * they are the only ones that can be read or changed afterwards.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * Counters of an article: views, likes, shares and comments.
 */
public class ArticleStat {
	int viewCount;
	int likeCount;
	int shareCount;
	int commentCount;

	public ArticleStat() {
	}

	public ArticleStat(int viewCount, int likeCount, int shareCount, int commentCount) {
		this.viewCount = viewCount;
		this.likeCount = likeCount;
		this.shareCount = shareCount;
		this.commentCount = commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	/**
	 * Likes and comments can be adjusted in place, for example after the user likes or comments.
	 */
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
