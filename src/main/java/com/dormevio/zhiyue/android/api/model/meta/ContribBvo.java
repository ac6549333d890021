/*
 * Carries one contrib as plain fields with a getter and setter each; MetaParser.toContribList
 * returns them inside a ContribWithUserBvo page. Fields the JSON leaves out stay at their Java
 * defaults: null for objects and lists, 0 for numbers, false for pin.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * A user contribution; createTime and updateTime are in milliseconds.
 */
public class ContribBvo {
	String id;
	/**
	 * Holds only an id; the creator's name and avatar come from the createrMap of the
	 * ContribWithUserBvo page this contrib arrived in.
	 */
	String creator;
	/**
	 * Milliseconds, while the nested CommentBvo.createTime is in seconds, so convert one of them
	 * before comparing a contrib with its comments.
	 */
	long createTime;
	long updateTime;
	String target;
	String title;
	String text;
	int type;
	boolean pin;
	/**
	 * imageId is a bare id while image is the full ImageInfo with size and links; they are
	 * separate JSON properties and are filled independently.
	 */
	String imageId;
	ImageInfo image;
	ArticleStatBvo stat;
	int like;
	int commented;
	/**
	 * Null rather than empty when the JSON has no comments property, so check it before iterating.
	 */
	List<CommentBvo> comments;
	ArticleBvo article;
	String shareURL;
	String shareText;

	public ContribBvo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isPin() {
		return pin;
	}

	public void setPin(boolean pin) {
		this.pin = pin;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public ImageInfo getImage() {
		return image;
	}

	public void setImage(ImageInfo image) {
		this.image = image;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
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

	public ArticleBvo getArticle() {
		return article;
	}

	public void setArticle(ArticleBvo article) {
		this.article = article;
	}

	public String getShareURL() {
		return shareURL;
	}

	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
}
