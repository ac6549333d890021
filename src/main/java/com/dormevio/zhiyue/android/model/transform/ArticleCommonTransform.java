/*
 * Parses tagged article text into a list of Paragraph objects. split breaks the text into lines,
 * reads comment blocks opened by a quote line through parserCommentMeta, and rejoins lines while a
 * link tag is still open. It hands every other line to parserParagraph, which cuts it into text,
 * image, inline quote and link atoms. The atom type codes used here are 0 text, 1 image, 2 quoted
 * comment and 3 link.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleCommentMeta;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.model.meta.article.ParagraphAtom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns tagged article text into paragraphs. Images, links and quotes sit between pairs of
 * matching tags, inside a line except links, which may span lines. Quoted comments take a block of lines starting with a line that
 * begins with quoteTag.
 */
public class ArticleCommonTransform {

	final static String linkTag = "##zhiyueLinkTag##";
	final static String imageFlag = "##zhiyueImageTag##";
	final static String quoteTag = "##zhiyueQuoteTag##";
	// 评论格式
	private final static String COMMENT_KEY_ID = "id=";
	private final static String COMMENT_KEY_WEIBOID = "weiboId=";
	private final static String COMMENT_KEY_WEIBONAME = "weiboName=";
	private final static String COMMENT_KEY_CREATEAT = "createAt=";
	private final static String COMMENT_KEY_TEXT = "text=";
	private final static String COMMENT_KEY_PROVIDER = "provider=";
	/**
	 * Number of key lines in one quoted comment, matching the six prefixes above. split skips this
	 * many lines after a comment parses.
	 */
	private final static int COMMENT_KEY_COUNT = 6;
	/**
	 * Serves both as the regular expression for splitting lines and as the separator when lines
	 * are rejoined.
	 */
	final static String paragraph = "\n";
	final static String quoteTextStartFlag = "text=";

	public static List<Paragraph> split(String text) {
		List<Paragraph> list = new ArrayList<Paragraph>();
		// String.split drops trailing empty lines, while an empty text gives one empty line and so
		// one empty Paragraph.
		String[] paragrahs = text.split(paragraph);
		if (paragrahs == null) {
			return list;
		}
		boolean isCommentItem = false;
		for (int i = 0; i < paragrahs.length; i++) {
			String paragrah = paragrahs[i];
			// A quote-tag line toggles comment mode: the first one opens it, and the next one
			// closes it. Any text after the closing tag is then parsed as an ordinary line.
			if (paragrah.startsWith(quoteTag)) {
				// 开始标记所在行整行跳过
				if (!isCommentItem) {
					isCommentItem = true;
					continue;
				}
				isCommentItem = false;
				if (paragrah.length() <= quoteTag.length()) {
					continue;
				}
				paragrah = paragrah.substring(quoteTag.length());
			}
			if (isCommentItem) {
				ArticleCommentMeta cmt = parserCommentMeta(paragrahs, i);
				if (cmt != null) {
					Paragraph item = new Paragraph();
					item.add(new ParagraphAtom(cmt.getText(), 2, cmt));
					list.add(item);
					i = i + COMMENT_KEY_COUNT - 1;
				}
			} else {
				// An odd count of link tags means the link continues on a later line. Following
				// lines are appended with a newline until the tags pair up or the lines run out.
				while (hasOpenLink(paragrah) && i + 1 < paragrahs.length) {
					paragrah = paragrah + paragraph + paragrahs[++i];
				}
				Paragraph item = parserParagraph(paragrah);
				list.add(item);
			}
		}
		return list;
	}

	/*
	 * 每行一个字段:
	 * id=... weiboId=... weiboName=... createAt=... text=... provider=...
	 */
	private static ArticleCommentMeta parserCommentMeta(String[] paragrahs, int begin) {
		ArticleCommentMeta item = new ArticleCommentMeta();
		// Keys may come in any order within the six lines, a repeated key overwrites the earlier
		// value, and unknown lines are ignored. A non-numeric createAt throws
		// NumberFormatException out of split.
		for (int i = begin; i < paragrahs.length && i < begin + COMMENT_KEY_COUNT; i++) {
			String paragrah = paragrahs[i];
			if (paragrah.startsWith(COMMENT_KEY_ID)) {
				item.setId(paragrah.substring(COMMENT_KEY_ID.length()));
			} else if (paragrah.startsWith(COMMENT_KEY_WEIBOID)) {
				item.setWeiboId(paragrah.substring(COMMENT_KEY_WEIBOID.length()));
			} else if (paragrah.startsWith(COMMENT_KEY_WEIBONAME)) {
				item.setWeiboName(paragrah.substring(COMMENT_KEY_WEIBONAME.length()));
			} else if (paragrah.startsWith(COMMENT_KEY_CREATEAT)) {
				item.setCreateAt(Long.parseLong(paragrah.substring(COMMENT_KEY_CREATEAT.length())));
			} else if (paragrah.startsWith(COMMENT_KEY_TEXT)) {
				item.setText(paragrah.substring(COMMENT_KEY_TEXT.length()));
			} else if (paragrah.startsWith(COMMENT_KEY_PROVIDER)) {
				item.setProvider(paragrah.substring(COMMENT_KEY_PROVIDER.length()));
			}
		}
		// Any missing field, or a createAt of 0, rejects the whole comment.
		if (item.getId() == null || item.getWeiboId() == null || item.getWeiboName() == null
				|| item.getCreateAt() == 0 || item.getText() == null || item.getProvider() == null) {
			item = null;
		}
		return item;
	}

	private static Paragraph parserParagraph(String text) {
		Paragraph p = new Paragraph();

		int begin = 0;

		while (begin < text.length()) {
			// A sentinel one past the end, larger than any index indexOf can return, so a missing
			// tag never wins the minimum below.
			int right = text.length() + 1;
			int imgEnd = text.indexOf(imageFlag, begin);
			imgEnd = (imgEnd == -1 ? right : imgEnd);

			int quoteEnd = text.indexOf(quoteTag, begin);
			quoteEnd = (quoteEnd == -1 ? right : quoteEnd);

			int linkEnd = text.indexOf(linkTag, begin);
			linkEnd = (linkEnd == -1 ? right : linkEnd);

			int end = Math.min(imgEnd, quoteEnd);
			end = Math.min(end, linkEnd);

			// With no tags left the rest becomes one plain-text atom, and moving begin to the end
			// stops the loop.
			if (end == right) {
				String subParagraph = text.substring(begin);
				ParagraphAtom item = new ParagraphAtom(subParagraph, 0);
				p.add(item);
				begin += subParagraph.length();
				continue;
			}

			if (end != begin) {
				String subParagraph = text.substring(begin, end);
				ParagraphAtom item = new ParagraphAtom(subParagraph, 0);
				p.add(item);
				begin = end;
			}

			// Example: "a" + imageFlag + "123" + imageFlag + "b" yields atoms ("a",0), ("123",1)
			// and ("b",0), with begin moving to 1, 19 and 40.
			if (end == imgEnd) { // 图片

				begin += imageFlag.length();
				String imgId = getImageId(text, begin);

				ParagraphAtom item = new ParagraphAtom(imgId, 1);
				p.add(item);

				begin += imgId.length() + imageFlag.length();
				continue;
			}

			// The atom keeps the text from the first "@" after the opening tag up to the closing
			// tag. Anything between the tag and the "@" is dropped.
			if (end == quoteEnd) { // 评论

				begin += quoteTag.length();
				int atStart = text.indexOf("@", begin);
				int quoteEndFlag = atStart + "@".length();
				int commentEnd = text.indexOf(quoteTag, quoteEndFlag);

				String commentInfo = text.substring(atStart, commentEnd);
				ParagraphAtom item = new ParagraphAtom(commentInfo, 2);
				p.add(item);

				begin = commentEnd + quoteTag.length();
				continue;
			}

			// Link content is kept whole between the two tags, including any newlines that split
			// added when it joined lines.
			if (end == linkEnd) { // 链接

				begin += linkTag.length();

				int linkEndFlag = text.indexOf(linkTag, begin);

				String tagContent = text.substring(begin, linkEndFlag);

				ParagraphAtom item = new ParagraphAtom(tagContent, 3);

				p.add(item);

				begin = linkEndFlag + linkTag.length();

			}
		}
		return p;
	}

	private static boolean hasOpenLink(String text) {
		int count = 0;
		// Counts non-overlapping tag occurrences by restarting each search after the previous
		// match.
		for (int at = text.indexOf(linkTag); at != -1; at = text.indexOf(linkTag, at + linkTag.length())) {
			count++;
		}
		return count % 2 == 1;
	}

	/**
	 * Returns the text between imgBegin and the next image tag, or null when there is no closing
	 * tag or the id is empty.
	 */
	private static String getImageId(String item, int imgBegin) {
		int imgEnd = item.indexOf(ArticleCommonTransform.imageFlag, imgBegin);
		if (imgEnd != -1) {
			String imgId = item.substring(imgBegin, imgEnd);
			if (imgId.length() > 0) {
				return imgId;
			}
		}
		return null;
	}

	public static void main(String[] args) {
		String content = "##zhiyueLinkTag##1|2013夏季真皮水钻凉鞋\n上市年份: 2013年夏季     风格: 欧美    帮面材质: 头层牛皮    皮质特征: 软面皮   鞋底材质: 橡胶底\n鞋头款式: 鱼嘴   跟高: 超高跟(大于8cm)   鞋跟形状: 细跟   鞋帮筒高: 靴帮   流行元素: 镂空 水钻 铆钉 防水台 网状 金属装饰 罗马风格    颜色分类: 黑色 驼色 米色 杏色   尺码: 33 34 35 36 37 38 39 40 41 42 43    后帮: 包跟    侧帮: 空    闭合方式: 拉链    图案: 纯色    制作工艺: 胶粘鞋    适合场合: 约会\n|http://app.example/c/http://item.taobao.com/item.htm?spm=a1z10.5.w1048416591.36.8lZRRx&id=24205304332##zhiyueLinkTag##\n##zhiyueImageTag##130416131105748102662422##zhiyueImageTag##\n##zhiyueImageTag##130416131032458656172422##zhiyueImageTag##\n##zhiyueImageTag##130416131048701373522423##zhiyueImageTag##\n##zhiyueImageTag##130416131051360832182422##zhiyueImageTag##\n##zhiyueImageTag##130416131055173058532422##zhiyueImageTag##\n##zhiyueImageTag##130416131104667324682422##zhiyueImageTag##\n##zhiyueImageTag##130416131105748102662422##zhiyueImageTag##\n##zhiyueImageTag##130416131106599316982422##zhiyueImageTag##";
		List<Paragraph> split = split(content);
		ArticleImageUrlBuilder articleImageUrlBuilder = new ArticleImageUrlBuilder(400, 400,
				"/mnt/sdcard/img/");
		HashMap<String, ImageInfo> imageInfos = new HashMap<String, ImageInfo>();

		ArrayList<String> asImageUrls = new ArrayList<String>();
		Paragraph.Offset offset = new Paragraph.Offset(0);

		for (Paragraph p : split) {
			String html = p.toHtmlString(articleImageUrlBuilder, imageInfos, asImageUrls, offset,
					1.0f);
			System.out.println(html);
		}
	}
}
