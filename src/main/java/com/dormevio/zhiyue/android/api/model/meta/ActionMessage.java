package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Outcome of a write call as the screens see it: code 0 is success, any other code a failure
 * whose text is in message. On an image upload, message is the id of the stored image.
 */
public class ActionMessage {
	int code;
	String message;

	/**
	 * Stands for "no answer from the server", so it is not a success.
	 */
	public ActionMessage() {
		// Code -1 with no message, so a default instance never reads as success.
		this(-1, null);
	}

	public ActionMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ActionMessage(VoActionResult result) {
		// result must not be null; its code and message are copied as they are.
		this(result.getCode(), result.getMessage());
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
