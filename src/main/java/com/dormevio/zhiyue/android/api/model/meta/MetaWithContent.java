package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A parsed answer together with the raw JSON it came from (null when there was no answer), so
 * the JSON can be stored as it is.
 */
public class MetaWithContent<T> {
	final T meta;
	/**
	 * Both fields are final and set once in the constructor; nothing here changes them afterwards.
	 */
	final String content;

	public MetaWithContent(T meta, String content) {
		this.meta = meta;
		this.content = content;
	}

	public T getMeta() {
		return meta;
	}

	public String getContent() {
		return content;
	}
}
