package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * A video found in an article body: its source url and the image id of its poster.
 */
public class VideoHint {
	String src;
	String imageId;

	public VideoHint() {
	}

	public VideoHint(String src, String imageId) {
		this.src = src;
		this.imageId = imageId;
	}

	public String getSrc() {
		return src;
	}

	public String getImageId() {
		return imageId;
	}

	/**
	 * Usable only with both a source and a poster image.
	 */
	public boolean isValid() {
		// A src or poster id made only of spaces counts as missing. extractVideoImage still
		// records such hints.
		return StringUtils.isNotBlank(src) && StringUtils.isNotBlank(imageId);
	}
}
