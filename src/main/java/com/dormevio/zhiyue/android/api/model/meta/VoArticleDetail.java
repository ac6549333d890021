package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An article as carried by clip pages and the article detail call.
 */
public class VoArticleDetail extends ArticleBvo {
	/**
	 * Adds no fields; every property is bound through ArticleBvo.
	 */
	public VoArticleDetail() {
	}
}
