/*
 * Base state for every queued draft: a post time that also serves as its identity in equals, the
 * text, an upload status and a failure reason. Subclasses supply a display label and a DraftType.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 草稿类
 */
public abstract class Draft {

	/**
	 * 投稿时间
	 */
	long post_time;

	/**
	 * 投稿内容
	 */
	String postText = "";

	/**
	 * 内容是否发生变化，传入非零投稿时间时置为 true
	 */
	boolean changed = false;

	/**
	 * 当前投稿状态
	 */
	UploadStat uploadStat;

	/**
	 * 失败原因
	 */
	String reason;

	/**
	 * Maximum number of characters viewPostText keeps before appending an ellipsis.
	 */
	private static final int VIEW_SIZE = 30;

	public Draft() {
	}

	/**
	 * A zero time means a new draft, so it is stamped with the current milliseconds and changed
	 * stays false. Any other value is kept as given and sets changed.
	 */
	public Draft(long post_time) {
		if (post_time == 0)
			this.post_time = System.currentTimeMillis();
		else {
			this.post_time = post_time;
			changed = true;
		}
	}

	public Draft(long post_time, String postText, UploadStat uploadStat) {
		this(post_time);
		this.postText = postText;
		this.uploadStat = uploadStat;
	}

	/**
	 * 获取草稿箱的草稿名称
	 */
	abstract public String name();

	/**
	 * 获取草稿类型
	 */
	abstract public DraftType type();

	@Override
	public boolean equals(Object other) {
		// Two drafts are equal when their post times match, whatever their subclass or text.
		return other instanceof Draft ? ((Draft) other).getPost_time() == getPost_time() : false;
	}

	public String getPostText() {
		return postText;
	}

	public String viewPostText() {
		// Example: a 45-character text yields its first 30 characters plus "...". A text of 30 or
		// fewer characters, or null, is returned unchanged.
		return postText != null && postText.length() > VIEW_SIZE ? postText.substring(0, VIEW_SIZE) + "..." : postText;
	}

	public long getPost_time() {
		return post_time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setPost_time(long postTime) {
		post_time = postTime;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public boolean isChanged() {
		return changed;
	}

	public UploadStat getUploadStat() {
		return uploadStat;
	}

	public void setUploadStat(UploadStat uploadStat) {
		this.uploadStat = uploadStat;
	}

}
