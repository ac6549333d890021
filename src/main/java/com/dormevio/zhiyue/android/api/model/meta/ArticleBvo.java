/*
 * A mutable article record with a no-arg constructor and a getter and setter for every field.
 * Nothing is validated, so values arrive exactly as set. Fields left unset keep Java defaults:
 * null for objects and 0 for ints.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * An article: articleTime is in seconds; type is the content type, an ArticleContent.Type ordinal
 * (0 HTML, 1 raw text without images, 2 raw text with images; higher types are skipped);
 * imgDim is the cover size as "WIDTHxHEIGHT"; href 1 shows the link to the original url.
 */
public class ArticleBvo {
	String id;
	String itemId;
	String title;
	/**
	 * Seconds, so multiply by 1000 before passing it to APIs that take milliseconds.
	 */
	long articleTime;
	String url;
	String shareText;
	String cuttURL;
	/**
	 * Only the value 1 shows the link, so an unset href (0) hides it.
	 */
	int href;
	String imageId;
	/**
	 * "640x480" split on 'x' gives width 640 and height 480.
	 */
	String imgDim;
	int showType;
	/**
	 * An unset type stays 0, which is read as HTML.
	 */
	int type;
	String content;
	List<ImageInfo> images;
	VoSource source;
	/**
	 * Null when the counters were not set.
	 */
	ArticleStatBvo stat;
	String note;
	UserInfo noteUser;
	int read;
	int like;
	int commented;
	List<CommentBvo> comments;

	public ArticleBvo() {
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

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getArticleTime() {
		return articleTime;
	}

	public void setArticleTime(long articleTime) {
		this.articleTime = articleTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getCuttURL() {
		return cuttURL;
	}

	public void setCuttURL(String cuttURL) {
		this.cuttURL = cuttURL;
	}

	public int getHref() {
		return href;
	}

	public void setHref(int href) {
		this.href = href;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImgDim() {
		return imgDim;
	}

	public void setImgDim(String imgDim) {
		this.imgDim = imgDim;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public VoSource getSource() {
		return source;
	}

	public void setSource(VoSource source) {
		this.source = source;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public UserInfo getNoteUser() {
		return noteUser;
	}

	public void setNoteUser(UserInfo noteUser) {
		this.noteUser = noteUser;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getCommented() {
		return commented;
	}

	public void setCommented(int commented) {
		this.commented = commented;
	}

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
	}
}
