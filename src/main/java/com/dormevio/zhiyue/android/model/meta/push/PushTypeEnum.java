package com.dormevio.zhiyue.android.model.meta.push;

/**
 * Push types. A push carries its type as the ordinal, so the order must not change.
 */
public enum PushTypeEnum {
	/**
	 * article is 0 and qmid is 1. New types go at the end.
	 */
	article, qmid
}
