package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A clip (column) as named in feed items and clip pages.
 */
public class ClipInfo {
	String clipId;
	String name;
	String image;

	public ClipInfo() {
	}

	/**
	 * The empty constructor lets JSON binding create the object; a field missing from the JSON
	 * stays null.
	 */
	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
