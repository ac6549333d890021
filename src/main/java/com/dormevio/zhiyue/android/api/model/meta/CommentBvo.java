/*
 * Carries one comment as plain fields with a getter and setter each; MetaParser.toComment fills a
 * single one, toArtcileComments a list, and ContribBvo nests a list of them. Numeric fields left
 * out of the JSON stay 0 and strings stay null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A comment on an article or contrib; createTime is in seconds, seconds is the voice length.
 */
public class CommentBvo {
	String id;
	String name;
	String image;
	String text;
	int source;
	int type;
	/**
	 * Seconds, unlike the millisecond times of ContribBvo and MpMessageBvo, so multiply by 1000
	 * before making a java.util.Date.
	 */
	long createTime;
	long seconds;

	public CommentBvo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getSeconds() {
		return seconds;
	}

	public void setSeconds(long seconds) {
		this.seconds = seconds;
	}
}
