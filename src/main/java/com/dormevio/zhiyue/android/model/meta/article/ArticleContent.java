/*
 * Holds an article body either as a list of paragraphs of unified-protocol content or as an HTML
 * string, with type saying which form applies. Images are kept both as a map from image id to info
 * and as a list. Both public full constructors go through the private one, which guarantees a
 * non-null image list; the no-arg constructor leaves every field null. setHtmlContent switches the
 * body to transformed HTML and drops the paragraphs.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleContent {

	public enum Type {
		HTML,
		// 经过统一协议原始内容处理后的不带图片类型
		RAW_WITH_NOIMAGE,
		// 经过统一协议原始内容处理后的带图片类型
		RAW_WITH_IMAGE,
		TRANSFORMED_HTML
	}

	/**
	 * 当前文章体类型统一协议内容或者转换后的html
	 */
	Type type;

	/**
	 * 当前文章体包含文字数
	 */
	int length;

	/**
	 * 统一协议文本剥离后merger
	 */
	List<Paragraph> paragraphList;
	/**
	 * Keyed by image id; Article.getImageInfo and Paragraph.toHtmlString resolve image atoms
	 * through this map.
	 */
	HashMap<String, ImageInfo> images;
	String summary;
	List<String> imageUrls;
	List<ImageInfo> imageInfos;
	String htmlContent;
	VideoHint videoHint;

	private ArticleContent(int length, Type type, String summary,
                           HashMap<String, ImageInfo> images, List<ImageInfo> imageInfos) {
		this.length = length;
		this.type = type;
		this.summary = summary;
		this.images = images;
		this.imageInfos = imageInfos;
		// An empty list stands in for null so callers can iterate without a null check.
		if (this.imageInfos == null)
			this.imageInfos = new ArrayList<ImageInfo>(0);
	}

	public ArticleContent(int length, Type type, String summary,
                          HashMap<String, ImageInfo> images, List<Paragraph> paragraphList,
                          List<ImageInfo> imageInfos) {

		this(length, type, summary, images, imageInfos);
		this.paragraphList = paragraphList;
	}

	public ArticleContent() {

	}

	public ArticleContent(int length, Type type, String summary,
                          HashMap<String, ImageInfo> images, String contentstr,
                          List<ImageInfo> imageInfos) {

		this(length, type, summary, images, imageInfos);
		// The given type is kept as passed here, unlike setHtmlContent, which forces
		// TRANSFORMED_HTML.
		this.htmlContent = contentstr;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setParagraphList(List<Paragraph> paragraphList) {
		this.paragraphList = paragraphList;
	}

	public void setImages(HashMap<String, ImageInfo> images) {
		this.images = images;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getLength() {
		return length;
	}

	public List<Paragraph> getParagraphList() {
		return paragraphList;
	}

	public String getSummary() {
		return summary;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public Type getType() {
		return type;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
		// Setting HTML also marks the type and clears the paragraphs, so a later reader does not
		// take stale paragraphs as the body.
		this.type = Type.TRANSFORMED_HTML;
		this.paragraphList = null;
	}

	public HashMap<String, ImageInfo> getImages() {
		return images;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public VideoHint getVideoHint() {
		return videoHint;
	}

	public void setVideoHint(VideoHint videoHint) {
		this.videoHint = videoHint;
	}

	public boolean containsVideo() {
		// A hint alone is not enough; its src must also be non-blank.
		return videoHint != null && StringUtils.isNotBlank(videoHint.getSrc());
	}

}
