/*
 * A text comment draft. The comment fields go to CommentDraft, and this class adds only a share
 * flag and reports its kind as text_comment.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class TextCommentDraft extends CommentDraft {

	boolean share;

	public TextCommentDraft() {
	}

	public TextCommentDraft(long post_time, String articleId,
			String parentCommentId, String comment_text, boolean share,
			UploadStat uploadStat) {
		super(post_time, articleId, parentCommentId, comment_text, uploadStat);
		this.share = share;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	@Override
	public String name() {
		return "文字评论";
	}

	@Override
	public DraftType type() {
		return DraftType.text_comment;
	}
}
