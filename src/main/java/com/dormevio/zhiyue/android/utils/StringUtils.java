/*
 * String helpers for blank checks, null-tolerant equality, version shortening, HTML escaping and
 * one-decimal formatting.
 */
package com.dormevio.zhiyue.android.utils;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只含空白字符时为true
	 */
	public static boolean isBlank(CharSequence str) {
		if (str == null) {
			return true;
		}
		// Any non-whitespace character makes the string non-blank, so both "" and " \t\n" count as
		// blank.
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence str) {
		return !isBlank(str);
	}

	/**
	 * 两个都为null时相等
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 版本号只保留前三段，如 1.2.3.4567 显示为 1.2.3
	 */
	public static String formatVersion(String version) {
		if (version == null) {
			return "";
		}
		String[] parts = version.split("\\.");
		// Versions with three or fewer parts, such as "1.2", come back unchanged.
		if (parts.length <= 3) {
			return version;
		}
		return parts[0] + "." + parts[1] + "." + parts[2];
	}

	/**
	 * 转义html文本中的特殊字符，换行转为&lt;br/&gt;
	 */
	public static String htmlTextEscap(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '\n':
				sb.append("<br/>");
				break;
			// Carriage returns are dropped, so "\r\n" yields a single <br/>.
			case '\r':
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 保留一位小数，如 3.0
	 */
	public static String parseFloat(double value) {
		// Locale.US keeps a dot as the decimal separator, and 2.96 rounds to "3.0".
		return String.format(Locale.US, "%.1f", value);
	}
}
