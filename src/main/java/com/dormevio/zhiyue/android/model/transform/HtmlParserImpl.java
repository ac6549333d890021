package com.dormevio.zhiyue.android.model.transform;

import android.text.TextUtils;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;
import com.dormevio.zhiyue.android.model.meta.article.VideoImage;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses HTML article bodies, which are XHTML (well-formed, lowercase tags), into DOM documents
 * and writes them back as HTML for the article page. A body may be a whole html document or only
 * the markup inside body. size is the summary length for ArticleAbstractTransform.
 *
 * A video is written as <video src="..." poster="IMAGE_ID"/> (or with a <source src> child);
 * extractVideoImage turns it into its poster, which plays the video when tapped.
 */
public class HtmlParserImpl {

	/**
	 * Written with no end tag. Any children they hold are not written.
	 */
	private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList("area",
			"base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source",
			"track", "wbr"));

	/**
	 * Text of these runs on without a space in getText. Every other element, br included, ends
	 * with a space.
	 */
	private static final Set<String> INLINE_ELEMENTS = new HashSet<String>(Arrays.asList("a",
			"b", "i", "u", "em", "strong", "span", "font", "small", "big", "sub", "sup", "code"));

	/**
	 * The five entities XML knows. toXml passes them through unchanged.
	 */
	private static final Set<String> XML_ENTITIES = new HashSet<String>(Arrays.asList("amp", "lt",
			"gt", "quot", "apos"));

	/**
	 * HTML-only entities toXml turns into numeric references. For example, &nbsp; becomes &#160;.
	 */
	private static final HashMap<String, Integer> HTML_ENTITIES = new HashMap<String, Integer>();
	static {
		String[] names = { "nbsp", "copy", "reg", "middot", "laquo", "raquo", "times", "yen",
				"ndash", "mdash", "lsquo", "rsquo", "ldquo", "rdquo", "bull", "hellip" };
		// Must line up one to one with names.
		int[] codes = { 160, 169, 174, 183, 171, 187, 215, 165, 8211, 8212, 8216, 8217, 8220,
				8221, 8226, 8230 };
		for (int i = 0; i < names.length; i++) {
			HTML_ENTITIES.put(names[i], codes[i]);
		}
	}

	final int size;

	public HtmlParserImpl(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public HtmlDocumentReader build(String html) throws ParserConfigurationException,
			SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		// Comments are dropped at parse time, so they never reach the page.
		factory.setIgnoringComments(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Throws on malformed markup without printing it to the console.
		builder.setErrorHandler(new DefaultHandler());
		// Goes through toXml first, because HTML entities and bare fragments would not parse as
		// XML.
		Document document = builder.parse(new InputSource(new StringReader(toXml(html))));
		return new HtmlDocumentReader(document);
	}

	/**
	 * Drops any xml declaration and doctype (so no outside DTD is fetched), wraps a bare fragment
	 * in html and body, and turns HTML-only entities into character references.
	 */
	private static String toXml(String html) {
		String s = html == null ? "" : html.trim();
		if (s.startsWith("<?xml")) {
			int end = s.indexOf("?>");
			// With no closing "?>" the whole input is dropped, leaving an empty body.
			s = end < 0 ? "" : s.substring(end + 2).trim();
		}
		// Matches any case, so "<!doctype html>" is dropped too. Only one doctype, right after any
		// declaration, is removed.
		if (s.regionMatches(true, 0, "<!DOCTYPE", 0, 9)) {
			int end = s.indexOf('>');
			s = end < 0 ? "" : s.substring(end + 1).trim();
		}
		// Lowercased only for the tests, so s keeps its case. Locale.US keeps the result the same
		// on every device locale.
		String lower = s.toLowerCase(Locale.US);
		if (!lower.startsWith("<html")) {
			// A fragment starting with body gets only html. Anything else gets both, so "<p>x</p>"
			// becomes "<html><body><p>x</p></body></html>".
			s = lower.startsWith("<body") ? "<html>" + s + "</html>" : "<html><body>" + s
					+ "</body></html>";
		}
		StringBuilder sb = new StringBuilder(s.length() + 64);
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c != '&') {
				sb.append(c);
				i++;
				continue;
			}
			int semi = s.indexOf(';', i);
			// Only names of 1 to 10 characters count. For example, "&amp;" gives "amp", while in
			// "& b;" the name " b" matches nothing.
			String name = semi > i + 1 && semi - i < 12 ? s.substring(i + 1, semi) : null;
			// Numeric references pass through unchecked, such as &#160; or &#xA0;.
			if (name != null && (name.startsWith("#") || XML_ENTITIES.contains(name))) {
				sb.append(s, i, semi + 1);
				i = semi + 1;
			} else if (name != null && HTML_ENTITIES.containsKey(name)) {
				sb.append("&#").append(HTML_ENTITIES.get(name)).append(';');
				i = semi + 1;
			} else {
				// A bare ampersand, or an entity XML cannot read, stays as text.
				sb.append("&amp;");
				// Skips only the ampersand, so "&foo;" becomes "&amp;foo;" and shows as "&foo;".
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Marks the outermost div as the page content, the element the font size scripts and the
	 * content styles of HtmlBuilder address.
	 */
	public void setContentId(NodeList divs) {
		// divs must not be empty. getNodeList gives null rather than an empty list. The first div
		// in document order has no div around it.
		Element div = (Element) divs.item(0);
		// Replaces any id the div had.
		div.setAttribute("id", "content");
		String cl = div.getAttribute("class");
		// Padding with spaces matches whole class names only, so "contents" does not count.
		if (!(" " + cl + " ").contains(" content ")) {
			div.setAttribute("class", cl.length() == 0 ? "content" : cl + " content");
		}
	}

	/**
	 * Finds the videos of the body and replaces each with its poster, sized for the page, that
	 * starts the player through the page's video_play interface. Poster sizes come from images.
	 */
	public List<VideoHint> extractVideoImage(HtmlDocumentReader reader,
			HashMap<String, ImageInfo> images, int maxWidthPixels) {
		Document document = reader.getDocument();
		NodeList videos = document.getElementsByTagName("video");
		List<VideoHint> hints = new ArrayList<VideoHint>(videos.getLength());
		// The list is live: replacing a video removes it from the list.
		while (videos.getLength() > 0) {
			Element video = (Element) videos.item(0);
			String src = video.getAttribute("src");
			// The src attribute wins. The first source child is used only when it is empty.
			if (src.length() == 0) {
				NodeList sources = video.getElementsByTagName("source");
				if (sources.getLength() > 0)
					src = ((Element) sources.item(0)).getAttribute("src");
			}
			String imageId = video.getAttribute("poster");
			// Recorded even when src or poster is missing. VideoHint.isValid tells these apart.
			hints.add(new VideoHint(src, imageId));

			Element holder = document.createElement("div");
			holder.setAttribute("class", "video");
			Element link = document.createElement("a");
			link.setAttribute("href", "javascript:video_play.start('"
					+ src.replace("\\", "\\\\").replace("'", "\\x27").replace("%", "%25") + "')");
			holder.appendChild(link);
			if (StringUtils.isNotBlank(imageId)) {
				ImageInfo info = images == null ? null : images.get(imageId);
				// 0 x 0 is passed when the image's size is not known.
				VideoImage image = HtmlBuilder.getVideoImage(ZhiyueUrl.genImageUrl0(imageId, "2"),
						info == null ? 0 : info.getWidth(), info == null ? 0 : info.getHeight(),
						maxWidthPixels);
				Element img = document.createElement("img");
				img.setAttribute("src", image.getPoster());
				img.setAttribute("width", String.valueOf(image.getWidth()));
				img.setAttribute("height", String.valueOf(image.getHeight()));
				link.appendChild(img);
			} else {
				// With no poster, a text link takes its place.
				link.appendChild(document.createTextNode("播放视频"));
			}
			video.getParentNode().replaceChild(holder, video);
		}
		return hints;
	}

	/**
	 * The text of a node, without scripts and styles, white space runs made one space.
	 */
	public String getText(Node node) {
		StringBuilder sb = new StringBuilder();
		appendText(node, sb);
		// The spaces appendText adds after blocks collapse with the rest into single spaces.
		return sb.toString().replaceAll("\\s+", " ").trim();
	}

	private static void appendText(Node node, StringBuilder sb) {
		switch (node.getNodeType()) {
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			// The parser has already decoded entities, so they come out as characters.
			sb.append(node.getNodeValue());
			break;
		case Node.ELEMENT_NODE:
			String name = node.getNodeName().toLowerCase(Locale.US);
			if (name.equals("script") || name.equals("style"))
				break;
			for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
				appendText(c, sb);
			// Block ends and line breaks separate words.
			if (!INLINE_ELEMENTS.contains(name))
				sb.append(' ');
			break;
		}
	}

	/**
	 * Writes the document as an HTML page; its body tag is written bare, "<body>", the form
	 * HtmlBuilder.appendHtmlCssAndScript looks for.
	 */
	public String documentToHtmlString(Document document) {
		StringBuilder sb = new StringBuilder(1024);
		// Starts at the root element, so no declaration or doctype is written.
		writeNode(document.getDocumentElement(), sb, false);
		return sb.toString();
	}

	private static void writeNode(Node node, StringBuilder sb, boolean raw) {
		// Comments and all other node types are not written.
		switch (node.getNodeType()) {
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			// Script and style text is written raw, because escaping would break the code.
			sb.append(raw ? node.getNodeValue() : TextUtils.htmlEncode(node.getNodeValue()));
			break;
		case Node.ELEMENT_NODE:
			String name = node.getNodeName().toLowerCase(Locale.US);
			sb.append('<').append(name);
			// Attributes of body are dropped so the tag is exactly "<body>".
			if (!name.equals("body")) {
				NamedNodeMap attrs = node.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Node a = attrs.item(i);
					// Values are escaped, quotes included, so they cannot end the double-quoted
					// attribute early.
					sb.append(' ').append(a.getNodeName()).append("=\"")
							.append(TextUtils.htmlEncode(a.getNodeValue())).append('"');
				}
			}
			sb.append('>');
			// A void element gets no end tag, and its children are skipped.
			if (VOID_ELEMENTS.contains(name))
				break;
			boolean rawText = name.equals("script") || name.equals("style");
			for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
				writeNode(c, sb, rawText);
			sb.append("</").append(name).append('>');
			break;
		}
	}
}
