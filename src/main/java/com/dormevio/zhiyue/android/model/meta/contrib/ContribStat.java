package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;

/**
 * Counters of a contribution: views, likes, shares and comments. They pass on to the article made
 * from it.
 */
public class ContribStat extends ArticleStat {

	/**
	 * Same order as ArticleStat: views, likes, shares, comments.
	 */
	public ContribStat(int viewCount, int likeCount, int shareCount, int commentCount) {
		super(viewCount, likeCount, shareCount, commentCount);
	}
}
