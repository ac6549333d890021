package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

/**
 * The server's answer to an image upload (its message carries the new image id) and the size in
 * bytes that was sent.
 */
public class ImagePostResult {
	final ActionMessage actionMessage;
	/**
	 * In bytes. Both fields are final and set at construction.
	 */
	final long size;

	public ImagePostResult(ActionMessage actionMessage, long size) {
		this.actionMessage = actionMessage;
		this.size = size;
	}

	public ActionMessage getActionMessage() {
		return actionMessage;
	}

	public long getSize() {
		return size;
	}
}
