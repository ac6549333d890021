package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Discover page information. No caller reads its properties yet; unknown JSON properties are ignored.
 */
public class VoDiscoverResult {
	/**
	 * A bind target only; add fields to have them read.
	 */
	public VoDiscoverResult() {
	}
}
