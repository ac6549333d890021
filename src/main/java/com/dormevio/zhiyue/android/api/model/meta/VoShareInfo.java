package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Sharing authorisation of a platform. No caller reads its properties yet; unknown JSON properties are ignored.
 */
public class VoShareInfo {
	/**
	 * A bind target only; a new field here is read from its key.
	 */
	public VoShareInfo() {
	}
}
