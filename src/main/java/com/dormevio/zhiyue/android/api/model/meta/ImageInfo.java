/*
 * Carries one image as plain fields with a getter and setter each; MetaParser.toImageList fills a
 * list of them and ContribBvo nests one.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * Size and links of an image of an article.
 */
public class ImageInfo {
	String imageId;
	/**
	 * width and height stay 0 when the JSON omits them, so a ratio computed from them needs a zero
	 * check.
	 */
	int width;
	int height;
	String desc;
	List<ArticleLink> links;

	public ImageInfo() {
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<ArticleLink> getLinks() {
		return links;
	}

	public void setLinks(List<ArticleLink> links) {
		this.links = links;
	}
}
