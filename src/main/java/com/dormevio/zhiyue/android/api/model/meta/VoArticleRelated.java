package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Articles related to an article. No caller reads its properties yet; unknown JSON properties are ignored.
 */
public class VoArticleRelated {
	/**
	 * A bind target only; adding a field makes the binding fill it.
	 */
	public VoArticleRelated() {
	}
}
