package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Style sheets of the app; article is the CSS used for article pages.
 */
public class VoCss {
	/**
	 * Raw CSS text; null when the JSON has no article key.
	 */
	String article;

	public VoCss() {
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}
}
