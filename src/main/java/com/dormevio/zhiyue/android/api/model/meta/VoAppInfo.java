package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An app of the portal. No caller reads its properties yet; unknown JSON properties are ignored.
 */
public class VoAppInfo {
	/**
	 * A bind target only; a field added here is filled from the key of that name.
	 */
	public VoAppInfo() {
	}
}
