package com.dormevio.zhiyue.android.model.meta.push;

/**
 * One push message from the portal: its id, the title to notify with, and what it opens (type, a
 * PushTypeEnum ordinal, and info, as in PushIntent).
 */
public class PushVO {
	/**
	 * The message's own id, not the id of what it opens.
	 */
	String id;
	String title;
	/**
	 * 0 for article, 1 for qmid. Other values match no PushTypeEnum.
	 */
	int type;
	String info;

	public PushVO() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
