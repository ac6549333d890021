package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.model.meta.article.Paragraph;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Makes the summary of an article: its first size characters of plain text, paragraphs joined by
 * a space. Images, quotes and markup are left out.
 */
public class ArticleAbstractTransform {

	final int size;
	final HtmlParserImpl htmlParser;

	public ArticleAbstractTransform(int size, HtmlParserImpl htmlParser) {
		this.size = size;
		this.htmlParser = htmlParser;
	}

	/**
	 * An empty list gives "".
	 */
	public String transform(List<Paragraph> paragraphs) {
		// The capacity is only a hint. The last piece can run past size before cut trims it.
		StringBuilder sb = new StringBuilder(size + 16);
		for (Paragraph p : paragraphs) {
			// Stops at the first paragraph that reaches size. Later ones are not read.
			if (!append(sb, p.toRawText()))
				break;
		}
		return cut(sb);
	}

	/**
	 * Reads the text of the outermost divs; a div inside another is already in its text.
	 */
	public String transform(NodeList divs) {
		StringBuilder sb = new StringBuilder(size + 16);
		for (int i = 0; i < divs.getLength(); i++) {
			Node div = divs.item(i);
			if (insideDiv(div))
				continue;
			if (!append(sb, htmlParser.getText(div)))
				break;
		}
		return cut(sb);
	}

	private static boolean insideDiv(Node node) {
		// A div at any depth above counts, not only the direct parent.
		for (Node p = node.getParentNode(); p != null; p = p.getParentNode()) {
			if ("div".equalsIgnoreCase(p.getNodeName()))
				return true;
		}
		return false;
	}

	/**
	 * Returns false once the summary is long enough.
	 */
	private boolean append(StringBuilder sb, String text) {
		// White space is collapsed first, so runs of spaces and line breaks do not use up the
		// length.
		text = text.replaceAll("\\s+", " ").trim();
		if (text.length() > 0) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(text);
		}
		// Checked after appending, so the last piece may overshoot. For example, with size 10,
		// "hello" then "world wide" gives "hello world wide" (16), which cut makes "hello worl".
		return sb.length() < size;
	}

	private String cut(StringBuilder sb) {
		// May end in the middle of a word.
		return sb.length() > size ? sb.substring(0, size) : sb.toString();
	}
}
