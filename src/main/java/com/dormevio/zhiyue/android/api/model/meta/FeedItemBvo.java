package com.dormevio.zhiyue.android.api.model.meta;

/**
 * One item of the user feed or of a search result.
 */
public class FeedItemBvo {
	String feedId;
	/**
	 * clip and article are bound separately, and either may be null when the item omits it.
	 */
	ClipInfo clip;
	ArticleWithNoteBvo article;

	public FeedItemBvo() {
	}

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public ClipInfo getClip() {
		return clip;
	}

	public void setClip(ClipInfo clip) {
		this.clip = clip;
	}

	public ArticleWithNoteBvo getArticle() {
		return article;
	}

	public void setArticle(ArticleWithNoteBvo article) {
		this.article = article;
	}
}
