package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Source (publisher) of an article.
 */
public class VoSource {
	/**
	 * null when the JSON gives no name.
	 */
	String name;

	public VoSource() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
