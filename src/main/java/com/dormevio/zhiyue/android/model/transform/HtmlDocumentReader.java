package com.dormevio.zhiyue.android.model.transform;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds one parsed article body until close.
 */
public class HtmlDocumentReader {

	Document document;

	/**
	 * Package-private, so it is made only within this package, as HtmlParserImpl.build does.
	 */
	HtmlDocumentReader(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * The div elements of the body in document order (the outermost first), or null when there are
	 * none or the reader is closed.
	 */
	public NodeList getNodeList() {
		if (document == null)
			return null;
		NodeList divs = document.getElementsByTagName("div");
		// An empty list becomes null, so callers test for null rather than length.
		return divs.getLength() > 0 ? divs : null;
	}

	public void close() {
		// getDocument then returns null and getNodeList returns null.
		document = null;
	}
}
