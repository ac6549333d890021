package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Result of a like, dislike or reset call: code 0 is success.
 */
public class LikeResult {
	/**
	 * A JSON without code also leaves 0 here, so it reads as success.
	 */
	int code;

	public LikeResult() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
