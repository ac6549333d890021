package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An article as carried by a feed item.
 */
public class ArticleWithNoteBvo extends ArticleBvo {
	/**
	 * Adds no fields; note and noteUser come from ArticleBvo.
	 */
	public ArticleWithNoteBvo() {
	}
}
