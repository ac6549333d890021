/*
 * Looks up the javascript URL string for a font size index in a fixed three-entry array; for
 * example, 2 gives the fontLarge call, and -1 or 3 gives the medium one.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * 文章字体大小（0 小，1 中，2 大）对应的页面脚本，脚本函数见 HtmlBuilder.fontSizeJS
 */
public class FontSizeMap {
	private static final String[] SCRIPTS = { "javascript:fontSmall();", "javascript:fontMedium();",
			"javascript:fontLarge();" };

	/**
	 * 超出范围时用中号
	 */
	public static String getScript(int index) {
		if (index < 0 || index >= SCRIPTS.length) {
			return SCRIPTS[1];
		}
		return SCRIPTS[index];
	}
}
