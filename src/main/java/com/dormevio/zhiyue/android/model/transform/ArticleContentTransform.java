/*
 * Turns an in-memory article into an HTML page string for a web view. It does this in one of two
 * ways: it builds the page paragraph by paragraph, or it wraps HTML that is already stored on the
 * article. A shared ArticleImageUrlBuilder, set up with the maximum image size and the local image
 * directory, answers the image URL and cache-name lookups and is also handed to each paragraph
 * while it renders. The optional stylesheet and the theme are stored on the instance and placed
 * into the page head and body class by HtmlBuilder, so the stylesheet must be set before transform
 * or transformHtml is called.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 把内存里面的文章内容 ArticleContent 解析成html代码
 * 包括 图片Url，视频，代码转换与格式化
 */
public class ArticleContentTransform {

	private String theme;

	/**
	 * Created once per instance and passed into every Paragraph.toHtmlString call, so paragraph
	 * images and the public URL helpers use the same size limits and directory.
	 */
	final ArticleImageUrlBuilder articleImageUrlBuilder;

	//file:///mnt/sdcard/abc/def.css
	private String cssFile = null;

	public ArticleContentTransform(int maxWidth, int maxHeight, String imageLocalDir, String theme) {
		articleImageUrlBuilder = new ArticleImageUrlBuilder(maxWidth, maxHeight, imageLocalDir);
		this.theme = theme;
	}

	/**
	 * Only a non-empty name replaces cssFile, so passing null or an empty string keeps any earlier
	 * value. The absolute path gets a file scheme prefix, and the slash that starts the path makes
	 * the triple slash.
	 */
	public void setCssFileName(String cssFileName) {
		if (cssFileName != null && cssFileName.length() > 0) {
			cssFile = "file://" + cssFileName;
		}
	}

	public void setCssFile(File css) {
		if (css != null)
			setCssFileName(css.getAbsolutePath());
	}

	public String getImageUrl(String imageId, ImageInfo imageInfo) {
		return articleImageUrlBuilder.getImageUrl(imageId, imageInfo);
	}

	public String imageUrlBase() {
		return articleImageUrlBuilder.imageUrlBase();
	}

	/**
	 * 从url中取出imageId
	 * http://www.sina.com/image/17121281/w800/h1200/
	 * 
	 * @param remoteUrl
	 * @return
	 */
	public static String getImageId(String remoteUrl) {
		// Returns the text between the last slash and the slash before it, so the id must be
		// followed by a trailing slash: "x/123/" gives end 5, begin 1, result "123". No slash at
		// all, or no earlier slash after index 0, yields null.
		int end = remoteUrl.lastIndexOf('/');
		int begin = 0;
		for (int i = end - 1; i > 0; i--) {
			if (remoteUrl.charAt(i) == '/') {
				begin = i;
				break;
			}
		}
		if (begin > 0 && end > begin) {
			begin++;
			String imageId = remoteUrl.substring(begin, end);
			return imageId;
		}
		return null;
	}

	public String getLocalImageFileName(ImageInfo imageInfo) {
		// The cache name is hashed from the sized remote URL, so the same image under a different
		// size limit maps to a different local file.
		String remoteUrl = getImageUrl(imageInfo.getImageId(), imageInfo);
		return getLocalImageFileName(remoteUrl);
	}

	public String getLocalImageFileName(String remoteUrl) {
		return articleImageUrlBuilder.getLocalImageFileName(remoteUrl);
	}

	public String getLocalImageUrl(String remoteUrl) {
		return articleImageUrlBuilder.getLocalImageUrl(remoteUrl);
	}

	/**
	 * 吧文章内容解析成 html
	 * 
	 * @param articleContent
	 * @param imageUrls
	 *            正文中所有图片的 url地址
	 * @return
	 */
	public String transform(ArticleContent articleContent, List<String> imageUrls, int maxWebViewInnerWidthPixel) {
		// The article length is only a capacity hint; HtmlBuilder adds 512 characters of headroom
		// for the fixed head markup.
		HtmlBuilder htmlBuilder = new HtmlBuilder(articleContent.getLength());
		htmlBuilder.beginCssFile(cssFile, theme);
		HashMap<String, ImageInfo> imageInfos = articleContent.getImages();
		// A single Offset starting at 0 is shared by every paragraph's rendering call, so whatever
		// position it tracks carries on across paragraphs instead of restarting in each one.
		Paragraph.Offset offset = new Paragraph.Offset(0);
		for (Paragraph item : articleContent.getParagraphList()) {
			htmlBuilder.beginParagraph();
			String paragraphHtml = item.toHtmlString(articleImageUrlBuilder, imageInfos, imageUrls, offset, maxWebViewInnerWidthPixel);
			// The paragraph's HTML is inserted without escaping inside the <p> opened just above.
			htmlBuilder.addHtmlText(paragraphHtml);
			htmlBuilder.endParagrph();
		}
		// Closes the content div, body and html that beginCssFile opened; skipping it leaves the
		// page unterminated.
		htmlBuilder.end();
		return htmlBuilder.toString();
	}

	public String transformHtml(ArticleContent articleContent) {
		HtmlBuilder htmlBuilder = new HtmlBuilder(articleContent.getLength());
		String html = articleContent.getHtmlContent();
		// If the stored HTML has no "<body>" tag, nothing is appended and the result is an empty
		// string.
		htmlBuilder.appendHtmlCssAndScript(html, cssFile, theme, articleContent.containsVideo());
		return htmlBuilder.toString();
	}

	/**
	 * 返回图片的比例缩放比例
	 * 
	 * @param imageInfos
	 * @param limitWidth
	 * @return
	 */
	public static float getImageZoomRatio(HashMap<String, ImageInfo> imageInfos, int limitWidth) {
		// Starts from the limit and raises it to the widest image. Limit 300 with widths 200 and
		// 600 returns 300/600 = 0.5. An empty map, or one where every image fits, returns 1.0.
		int tempWidth = limitWidth;
		Set<Map.Entry<String, ImageInfo>> entries = imageInfos.entrySet();
		for (Map.Entry<String, ImageInfo> entry : entries) {
			int imgWidth = entry.getValue().getWidth();
			if (imgWidth > tempWidth) {
				//缩放比，取最宽的缩放比
				tempWidth = imgWidth;
			}
		}
		if (((float) limitWidth) < tempWidth) {
			return ((float) limitWidth) / tempWidth;

		}
		return 1.0f;
	}

	public static void test(Integer i) {
		i = i + 1;
	}

	public static void main(String[] args) throws DataParserException {
		// Demo run: splits sample text containing image-tag markers into paragraphs, renders it
		// with an empty image map, no local directory, no theme and no URL list, and prints the
		// HTML.
		String content2 = "##zhiyueImageTag##121128060603421923882422##zhiyueImageTag##\n总部改名\n所谓知恩莫忘报，虽然如今的Pixar动画制作公司已是风光无限，推出了《Toy Story》等多部动画大片，但他们却并未忘记在公司危难之时，是苹果教父Steve Jobs(乔布斯)在关键时刻投入巨资救活整个公司，并帮助他们成为全球知名的动画工作室。为表答谢，Pixar不但将新近上映的动画电影《Brave》献给这位昔日的CEO，还将当年乔布斯也有参与规划的总部主楼命名为“The Steve Jobs Building”，以凸显他对公司的贡献，让每天进出这个大门的员工饮水思源，记住Pixar之所以能走到今天，Steve Jobs功不可没。\n##zhiyueImageTag##121128060603457404852422##zhiyueImageTag##\nPixar大家族\n##zhiyueImageTag##121128060603488949022422##zhiyueImageTag##\n瓦力\n（李明）";
		ArticleContentTransform articleContentTransform = new ArticleContentTransform(320, 400, null, null);
		ArticleContent articleContent = new ArticleContent();
		articleContent.setParagraphList(ArticleCommonTransform.split(content2));
		articleContent.setImages(new HashMap<String, ImageInfo>());
		articleContent.setLength(10000);
		System.out.println(articleContentTransform.transform(articleContent, null, 400));

	}

}
