package com.dormevio.zhiyue.android.utils;

import static org.junit.Assert.*;

import org.junit.Test;

/** The relative times the article, comment and post lists show. */
public class DateUtilsTest {

	static final long MINUTE = 60 * 1000L;

	@Test
	public void friendDateSteps() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateUtils.friendDate(now + MINUTE)); // a clock slightly ahead
		// Each case sits 5 seconds clear of a step boundary, so the clock moving during the test
		// cannot tip it into the next step.
		assertEquals("1分钟前", DateUtils.friendDate(now - MINUTE - 5000));
		assertEquals("59分钟前", DateUtils.friendDate(now - 60 * MINUTE + 5000));
		assertEquals("1小时前", DateUtils.friendDate(now - 60 * MINUTE - 5000));
		assertEquals("29天前", DateUtils.friendDate(now - 29 * 24 * 60 * MINUTE - 5000));
		// Past the day steps the lists show a plain date, four-two-two digits.
		assertTrue(DateUtils.friendDate(now - 31 * 24 * 60 * MINUTE).matches("\\d{4}-\\d{2}-\\d{2}"));
	}
}
