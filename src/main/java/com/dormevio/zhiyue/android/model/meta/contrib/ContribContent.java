/*
 * Holds a contrib's image id and text summary, both fixed at construction, plus image info set
 * afterwards. ContribList clears the image id when there is no image info, so an id is kept only
 * together with its info.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

public class ContribContent {
	final String imageId;
	final String summary;
	ImageInfo imageInfo;

	public ContribContent(String imageId, String summary) {
		this.imageId = imageId;
		this.summary = summary;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	public String getImageId() {
		return imageId;
	}

	public String getSummary() {
		return summary;
	}

}
