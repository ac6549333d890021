package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * An admin's edit of a user's contribution (contribId) into an article of a clip. The picture is
 * the contribution's own, already on the server (imageId, shown at width x height).
 */
public class ArticlePostDraft extends Draft {

	/**
	 * note, contribId and imageId have no setters and are fixed once the draft is made.
	 */
	String note;
	String title;
	String clipId;
	String contribId;
	String imageId;
	int width;
	int height;

	public ArticlePostDraft() {
	}

	/**
	 * post_time, postText and uploadStat go to Draft. The rest belong to this draft.
	 */
	public ArticlePostDraft(long post_time, String postText, String note, String title,
			String clipId, String contribId, String imageId, int width, int height,
			UploadStat uploadStat) {
		super(post_time, postText, uploadStat);
		this.note = note;
		this.title = title;
		this.clipId = clipId;
		this.contribId = contribId;
		this.imageId = imageId;
		this.width = width;
		this.height = height;
	}

	@Override
	public String name() {
		return "文章投稿";
	}

	@Override
	public DraftType type() {
		return DraftType.article_post;
	}

	public String getNote() {
		return note;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getContribId() {
		return contribId;
	}

	public String getImageId() {
		return imageId;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * The shown size can change after creation, unlike the image id.
	 */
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
