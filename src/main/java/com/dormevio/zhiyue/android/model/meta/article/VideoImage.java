package com.dormevio.zhiyue.android.model.meta.article;

/**
 * The poster of a video as drawn in the article page: its size in pixels and its url.
 */
public class VideoImage {
	final int width;
	final int height;
	final String poster;

	/**
	 * All three fields are final and have no setters, so a new size needs a new instance.
	 */
	public VideoImage(int width, int height, String poster) {
		this.width = width;
		this.height = height;
		this.poster = poster;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getPoster() {
		return poster;
	}
}
