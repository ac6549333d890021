package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * A comment on an article, or a reply to one of its comments, kept until it is uploaded. The
 * comment text is the draft's post text.
 */
public abstract class CommentDraft extends Draft {

	String articleId;
	/**
	 * Only set for a reply, where it names the comment being answered.
	 */
	String parentCommentId;

	/**
	 * Leaves every field unset. Each subclass supplies its own name and type.
	 */
	public CommentDraft() {
	}

	public CommentDraft(long post_time, String articleId, String parentCommentId, String comment_text,
			UploadStat uploadStat) {
		super(post_time, comment_text, uploadStat);
		this.articleId = articleId;
		this.parentCommentId = parentCommentId;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getParentCommentId() {
		return parentCommentId;
	}

	public void setParentCommentId(String parentCommentId) {
		this.parentCommentId = parentCommentId;
	}
}
