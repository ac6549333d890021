package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Counts of topics and sources. No caller reads its properties yet; unknown JSON properties are ignored.
 */
public class VoCountResult {
	/**
	 * A bind target only; fields added here become filled.
	 */
	public VoCountResult() {
	}
}
