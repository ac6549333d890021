package com.dormevio.zhiyue.android.model.meta.article;

/**
 * An editor's note on an article and the user who wrote it.
 */
public class ArticleNote {
	String noteText;
	String noteUserName;
	String noteUserImage;

	/**
	 * Leaves all three fields null. The other constructor fixes them, since there are no setters.
	 */
	public ArticleNote() {
	}

	public ArticleNote(String noteText, String noteUserName, String noteUserImage) {
		this.noteText = noteText;
		this.noteUserName = noteUserName;
		this.noteUserImage = noteUserImage;
	}

	public String getNoteText() {
		return noteText;
	}

	public String getNoteUserName() {
		return noteUserName;
	}

	public String getNoteUserImage() {
		return noteUserImage;
	}
}
