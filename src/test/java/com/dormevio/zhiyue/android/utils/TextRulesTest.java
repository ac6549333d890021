package com.dormevio.zhiyue.android.utils;

import static org.junit.Assert.*;

import org.junit.Test;

/** The text rules the lists and the article page show through. */
public class TextRulesTest {

	static final long MINUTE = 60 * 1000L;

	@Test
	public void friendDateSteps() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateUtils.friendDate(now + MINUTE)); // a clock slightly ahead
		assertEquals("刚刚", DateUtils.friendDate(now - 50 * 1000L));
		assertEquals("1分钟前", DateUtils.friendDate(now - MINUTE - 5000));
		assertEquals("59分钟前", DateUtils.friendDate(now - 60 * MINUTE + 5000));
		assertEquals("1小时前", DateUtils.friendDate(now - 60 * MINUTE - 5000));
		assertEquals("1天前", DateUtils.friendDate(now - 24 * 60 * MINUTE - 5000));
		assertEquals("29天前", DateUtils.friendDate(now - 29 * 24 * 60 * MINUTE - 5000));
		assertTrue(DateUtils.friendDate(now - 31 * 24 * 60 * MINUTE).matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	/** Comment text and user names go into the article HTML through htmlTextEscap. */
	@Test
	public void stringRules() {
		assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &#39;d&#39;<br/>e",
				StringUtils.htmlTextEscap("a<b> & \"c\" 'd'\r\ne"));
		assertEquals("1.2.3", StringUtils.formatVersion("1.2.3.4567"));
		assertTrue(StringUtils.isBlank(" \t\n"));
	}
}
