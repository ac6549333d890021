package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A topic. No caller reads its properties yet; unknown JSON properties are ignored.
 */
public class VoTopic {
	/**
	 * A bind target only; fields added here are filled from the JSON.
	 */
	public VoTopic() {
	}
}
