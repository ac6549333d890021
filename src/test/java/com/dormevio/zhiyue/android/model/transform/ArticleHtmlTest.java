package com.dormevio.zhiyue.android.model.transform;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.utils.MD5String;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ArticleHtmlTest {

	/**
	 * The markers split looks for; each element sits between a pair of the same marker.
	 */
	static final String IMG = "##zhiyueImageTag##", QUOTE = "##zhiyueQuoteTag##", LINK = "##zhiyueLinkTag##";

	private static ImageInfo image(String id, int width, int height) {
		ImageInfo info = new ImageInfo();
		info.setImageId(id);
		info.setWidth(width);
		info.setHeight(height);
		return info;
	}

	/**
	 * Counts every occurrence, stepping one character past each match.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	/** A short raw-text article as ArticleBuilder splits it and the reading screen renders it. */
	@Test
	public void shortArticleToHtml() {
		// One article with a paragraph, an image, a quoted comment as key=value lines, a link
		// written as type|title|target, an image missing from the map, text, and a second image.
		String text = "First <b>\n" + IMG + "IMG1" + IMG + "\n"
				+ QUOTE + "\nid=c1\nweiboId=w1\nweiboName=Tom & Jerry\ncreateAt=1370000000000\ntext=Good<3\nprovider=sina\n" + QUOTE + "\n"
				+ "Call " + LINK + "0|Phone us|12345" + LINK + "\n"
				+ IMG + "GONE" + IMG + "Last" + IMG + "IMG3" + IMG;
		HashMap<String, ImageInfo> images = new HashMap<String, ImageInfo>();
		images.put("IMG1", image("IMG1", 800, 600));
		images.put("IMG3", image("IMG3", 100, 50));
		ArticleContent content = new ArticleContent();
		content.setParagraphList(ArticleCommonTransform.split(text));
		content.setImages(images);
		content.setLength(text.length());

		// IMG1 at 800x600 is sized to 320x240 for the url and shown at 160x120 when 160 is passed
		// to transform. IMG3 at 100x50 is under the limit and kept as it is.
		ArticleContentTransform transform = new ArticleContentTransform(320, 480, "/sdcard/img", "blue");
		transform.setCssFileName("/data/article.css");
		List<String> imageUrls = new ArrayList<String>();
		String html = transform.transform(content, imageUrls, 160);

		// remote urls sized to the 320px limit, keeping the ratio; the image missing from the map is skipped
		String url1 = ZhiyueUrl.baseImgUrl + "IMG1/320x240";
		assertEquals(Arrays.asList(url1, ZhiyueUrl.baseImgUrl + "IMG3/100x50"), imageUrls);
		// the page marks each image with the hash the screen computes for the loaded local file
		String localFile = transform.getLocalImageFileName(url1);
		assertTrue(html.contains("real_src = \"" + MD5String.getMD5("file://" + localFile) + "\""));
		assertTrue(html.contains("height = '120' width = '160'"));
		// image offsets count through the whole article for the image viewer
		assertTrue(html.contains("<a href='http://portal.example/viewImg/0'>"));
		assertTrue(html.contains("<a href='http://portal.example/viewImg/1'>"));
		assertEquals(2, count(html, "real_src = "));
		// getOffset reads the number after viewImg/ whatever the host.
		assertEquals(1, HtmlBuilder.getOffset("http://www.app.example/viewImg/1"));

		// head: css file first, then the font-size and image scripts; body themed, div "content"
		assertTrue(html.startsWith("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///data/article.css\">"));
		assertTrue(html.contains(HtmlBuilder.fontSizeJS));
		assertTrue(html.contains(HtmlBuilder.loadImageJs));
		assertTrue(html.contains("<body class=\"theme-blue\"><div id=\"content\" class=\"content\">"));
		assertTrue(html.endsWith("</div></body></html>"));

		// paragraphs kept and escaped, quoted comment and phone link rendered
		assertEquals(5, count(html, "<p>"));
		assertTrue(html.contains("<p>First &lt;b&gt;</p>"));
		assertTrue(html.contains("<blockquote class=\"comment\">"));
		// The quote's avatar url is built from weiboId@provider with "/0".
		assertTrue(html.contains("src=\"" + ZhiyueUrl.baseImgUrl + "w1@sina/0\""));
		assertTrue(html.contains("Tom &amp; Jerry"));
		assertTrue(html.contains("<p class=\"c_text\">Good&lt;3</p>"));
		assertTrue(html.contains("<p>Call <div class=\"anchor\"><a class='lnk lnk-t0' href='tel:12345'><span>Phone us</span></a></div></p>"));
		assertTrue(html.contains("Last"));

		// a link whose title runs over a line break stays one paragraph, and the text after it another
		assertEquals(2, ArticleCommonTransform.split("Shop " + LINK + "1|Shoes\nsize 38|http://shop.example/1" + LINK + "\nEnd").size());
	}

	/** HTML articles keep their body and get the app's head in place of their own. */
	@Test
	public void htmlArticleGetsAppHead() {
		ArticleContent content = new ArticleContent();
		content.setHtmlContent("<html><head><title>T</title></head><body><p>Hi</p></body></html>");
		// An HTML article needs no image directory, so null is accepted here.
		String html = new ArticleContentTransform(320, 480, null, "pink").transformHtml(content);
		assertTrue(html.startsWith("<html><head>" + HtmlBuilder.headMeta + HtmlBuilder.fontSizeJS));
		assertTrue(html.endsWith("</head><body class='theme-pink'><p>Hi</p></body></html>"));
		assertFalse(html.contains("<title>"));

		// Content without a body element gives an empty string, not the fragment.
		content.setHtmlContent("<p>no body</p>");
		assertEquals("", new ArticleContentTransform(320, 480, null, "pink").transformHtml(content));
	}
}
