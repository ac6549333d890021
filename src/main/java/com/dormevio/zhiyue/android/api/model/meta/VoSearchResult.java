/*
 * MetaParser.toSearchResult fills it; the found FeedItemBvo page and its total sit under
 * getArticle().
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Answer of a search.
 */
public class VoSearchResult {
	VoArticleSearchResult article;

	public VoSearchResult() {
	}

	public VoArticleSearchResult getArticle() {
		return article;
	}

	public void setArticle(VoArticleSearchResult article) {
		this.article = article;
	}
}
