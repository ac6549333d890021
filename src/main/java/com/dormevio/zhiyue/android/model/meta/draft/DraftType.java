/*
 * Constants a draft returns from type() to identify its kind.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public enum DraftType {
	post, text_comment, audio_comment, article_post, article
}
