/*
 * The ten-argument constructor sets every field except href. href keeps its default of 0 unless
 * setHref is called. Only id, imageId and href have setters, so the other fields are fixed once
 * the object is built.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * Article metadata: ids, title, time, links, source, cover image and show type. digest is the
 * share text and contentUrl the share url.
 */
public class ArticleMeta {
	String id;
	String itemId;
	String title;
	long articleTime;
	String url;
	String shareText;
	String sourceName;
	String imageId;
	int showType;
	String shareUrl;
	int href;

	/**
	 * Leaves every field null or 0, for code that fills the object through its setters.
	 */
	public ArticleMeta() {
	}

	/**
	 * The parameter names differ from the fields: digest goes to shareText, mainImage to imageId
	 * and contentUrl to shareUrl.
	 */
	public ArticleMeta(String id, String itemId, String title, long articleTime,
			String url, String digest, String sourceName, String mainImage,
			int showType, String contentUrl) {
		this.id = id;
		this.itemId = itemId;
		this.title = title;
		this.articleTime = articleTime;
		this.url = url;
		this.shareText = digest;
		this.sourceName = sourceName;
		this.imageId = mainImage;
		this.showType = showType;
		this.shareUrl = contentUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public long getArticleTime() {
		return articleTime;
	}

	public String getUrl() {
		return url;
	}

	public String getShareText() {
		return shareText;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getImageId() {
		return imageId;
	}

	/**
	 * Lets the cover image be replaced after construction, the one content field besides id that
	 * can change.
	 */
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getShowType() {
		return showType;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * 1 means the article links to its original page.
	 */
	public int getHref() {
		return href;
	}

	public void setHref(int href) {
		this.href = href;
	}
}
