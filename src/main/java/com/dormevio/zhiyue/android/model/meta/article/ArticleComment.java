/*
 * Plain data holder for one comment on an article: author name and image id, text, creation time,
 * type, second and source, filled through the full constructor or the setters.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class ArticleComment {

	String id;
	String userName;
	String userImageId;
	String text;
	long createTime;
	int type;
	long second;
	/**
	 * source has no setter, so after the no-arg constructor it stays 0.
	 */
	int source;

	public ArticleComment() {
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Parameter order differs from field order: source comes right after text, before createTime,
	 * so callers must pass it in that slot.
	 */
	public ArticleComment(String id, String userName, String userImageId,
			String text, int source, long createTime, int type, long second) {
		this.id = id;
		this.userName = userName;
		this.userImageId = userImageId;
		this.text = text;
		this.createTime = createTime;
		this.type = type;
		this.second = second;
		this.source = source;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserImageId(String userImageId) {
		this.userImageId = userImageId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSecond(long second) {
		this.second = second;
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserImageId() {
		return userImageId;
	}

	public String getText() {
		return text;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getSource() {
		return source;
	}

	public int getType() {
		return type;
	}

	public long getSecond() {
		return second;
	}

}
