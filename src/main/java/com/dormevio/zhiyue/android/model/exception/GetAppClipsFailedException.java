package com.dormevio.zhiyue.android.model.exception;

/**
 * Thrown when the app's clip (column) list can be had neither from the server nor from storage.
 */
public class GetAppClipsFailedException extends Exception {

	/**
	 * Only a message is kept, with no cause.
	 */
	public GetAppClipsFailedException(String message) {
		super(message);
	}
}
