package com.dormevio.zhiyue.android.api.io.exception;

/**
 * Thrown when data must come from the network but no network is available.
 */
public class NetworkUnusableException extends Exception {

	/**
	 * Message only, since this condition carries no underlying exception.
	 */
	public NetworkUnusableException(String message) {
		super(message);
	}
}
