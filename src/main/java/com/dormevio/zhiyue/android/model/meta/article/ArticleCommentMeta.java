/*
 * A plain mutable holder with no checks. It has a no-arg constructor and a getter and setter for
 * each of its six fields, so any field stays null or 0 until it is set.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * A weibo comment quoted inside an article body.
 */
public class ArticleCommentMeta {
	String id;
	String weiboId;
	String weiboName;
	long createAt;
	String text;
	String provider;

	/**
	 * Leaves the strings null and createAt 0.
	 */
	public ArticleCommentMeta() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public void setWeiboName(String weiboName) {
		this.weiboName = weiboName;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
}
