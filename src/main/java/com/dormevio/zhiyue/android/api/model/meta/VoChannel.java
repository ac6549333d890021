package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A channel. No caller reads its properties yet; unknown JSON properties are ignored.
 */
public class VoChannel {
	/**
	 * A bind target only; a new field is filled from its key.
	 */
	public VoChannel() {
	}
}
