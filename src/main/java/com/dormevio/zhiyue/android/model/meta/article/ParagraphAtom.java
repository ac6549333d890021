package com.dormevio.zhiyue.android.model.meta.article;

/**
 * One piece of a paragraph. Type codes: 0 text, 1 image (text is the image id), 2 quoted comment,
 * 3 link (text is "type|shown text|target").
 */
public class ParagraphAtom {
	String text;
	int type;
	ArticleCommentMeta comment;

	public ParagraphAtom() {
	}

	public ParagraphAtom(String text, int type) {
		this.text = text;
		this.type = type;
	}

	public ParagraphAtom(String text, int type, ArticleCommentMeta comment) {
		this(text, type);
		this.comment = comment;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public ArticleCommentMeta getComment() {
		return comment;
	}

	/**
	 * The readable text of the atom: text as is, a link's shown text; images and quotes give "".
	 */
	public String toRawText() {
		// Null text gives "" whatever the type.
		if (text == null)
			return "";
		switch (type) {
		case 0:
			return text;
		case 3:
			// Needs exactly three parts. For example, "1|Read more|42" gives "Read more". A shown
			// text that holds "|", or an empty target (which split drops), gives "".
			String[] split = text.split("\\|");
			return split.length == 3 ? split[1] : "";
		default:
			return "";
		}
	}
}
