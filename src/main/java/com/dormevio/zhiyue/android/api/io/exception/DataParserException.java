package com.dormevio.zhiyue.android.api.io.exception;

/**
 * Thrown when data (JSON from the portal or from storage) cannot be read into the expected
 * objects.
 */
public class DataParserException extends Exception {

	public DataParserException(String message) {
		super(message);
	}

	/**
	 * The cause keeps the underlying parse error for logs and callers.
	 */
	public DataParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
