package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Result of a write call (share, post, upload): code 0 is success; message is the server's text
 * (on an image upload, the id of the stored image).
 */
public class VoActionResult {
	/**
	 * A missing code also reads as 0, the success value.
	 */
	int code;
	/**
	 * On an image upload this holds the stored image's id, so use it as an id only when code is 0.
	 */
	String message;

	public VoActionResult() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
