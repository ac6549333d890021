/*
 * Checked exception whose message is the id of the clip that was not found.
 */
package com.dormevio.zhiyue.android.model.exception;

public class ClipNotFoundException extends Exception{

	public ClipNotFoundException(String clipId) {
		super(clipId);
	}

}
