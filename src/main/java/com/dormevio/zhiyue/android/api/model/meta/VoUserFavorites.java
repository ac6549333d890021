package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The user's favourite sources and topics. No caller reads its properties yet; unknown JSON properties are ignored.
 */
public class VoUserFavorites {
	/**
	 * A bind target only; adding fields makes them read.
	 */
	public VoUserFavorites() {
	}
}
