package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * A new article an admin writes for a clip, with an optional local picture (path and rotate) and
 * the size the picture is shown at.
 */
public class ArticleDraft extends Draft {

	String clipId;
	String title;
	String path;
	/**
	 * path and rotate are the picked picture's, as in LocalImgInfo.
	 */
	int rotate;
	int width;
	int height;

	/**
	 * Leaves every field unset, clipId included.
	 */
	public ArticleDraft() {
	}

	/**
	 * A new draft, stamped with the current time.
	 */
	public ArticleDraft(String clipId) {
		// Starts with empty post text and as UN_PROCESS, not yet uploaded.
		super(0, "", UploadStat.UN_PROCESS);
		this.clipId = clipId;
	}

	@Override
	public String name() {
		return "文章";
	}

	@Override
	public DraftType type() {
		return DraftType.article;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
