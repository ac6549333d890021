package com.dormevio.zhiyue.android.model.exception;

/**
 * Thrown when a page of a clip cannot be loaded; the message names the clip and offset.
 */
public class GetClipFailedException extends Exception {

	/**
	 * Carries no cause, so the clip and offset must go into the message.
	 */
	public GetClipFailedException(String message) {
		super(message);
	}
}
