package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A decoded object (e.g. a Bitmap) together with the raw bytes it was decoded from.
 */
public class MetaWithBinary<T> {
	final T meta;
	/**
	 * The array is kept as given, not copied; changing it changes what getBinary returns.
	 */
	final byte[] binary;

	public MetaWithBinary(T meta, byte[] binary) {
		this.meta = meta;
		this.binary = binary;
	}

	public T getMeta() {
		return meta;
	}

	public byte[] getBinary() {
		return binary;
	}
}
