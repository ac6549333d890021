/*
 * A post draft. Besides the base text and status it keeps a targets string, a file path and a
 * rotation, which are set through the public constructor or the setters.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class PostDraft extends Draft {

	private PostDraft(long post_time, String targets, String postText,
			UploadStat uploadStat) {
		super(post_time, postText, uploadStat);
		this.targets = targets;
	}

	public PostDraft(long post_time, String targets, String postText, String path,
			int rote, UploadStat uploadStat) {
		this(post_time, targets, postText, uploadStat);
		this.path = path;
		this.rotate = rote;
	}

	String targets;
	String path;
	int rotate;

	/**
	 * This leaves post_time at 0 rather than the current time, because Draft's no-argument
	 * constructor assigns nothing.
	 */
	public PostDraft() {
	}

	public String getPath() {
		return path;
	}

	public int getRotate() {
		return rotate;
	}

	public String getTargets() {
		return targets;
	}

	@Override
	public DraftType type() {
		return DraftType.post;
	}

	@Override
	public String name() {
		return "投稿";
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}
}
