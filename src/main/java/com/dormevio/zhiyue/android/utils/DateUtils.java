/*
 * Formats millisecond timestamps for display as a relative age, a chat-style day label or a fixed
 * date-time pattern. All formats use the default time zone, with Chinese text for the relative and
 * day labels.
 */
package com.dormevio.zhiyue.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具，时间参数均为毫秒
 */
public class DateUtils {
	/**
	 * The arithmetic is long from the start, so DAY (86400000) and 30 * DAY stay in range.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 相对时间：刚刚、x分钟前、x小时前、x天前，30天以上显示日期
	 */
	public static String friendDate(long time) {
		long diff = System.currentTimeMillis() - time;
		// A time in the future gives a negative diff and also shows as just now.
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		if (diff < DAY) {
			// Integer division rounds down, so 119 minutes becomes "1小时前".
			return (diff / HOUR) + "小时前";
		}
		if (diff < 30 * DAY) {
			return (diff / DAY) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 聊天时间分隔：今天 HH:mm，昨天 HH:mm，今年 M月d日 HH:mm，更早 yyyy年M月d日 HH:mm
	 */
	public static String dateFormat(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// Calendar days are compared rather than elapsed hours, so 23:59 yesterday is "昨天" one
			// minute later. A time from the previous year takes the full-year format, even if it
			// was yesterday and today is January 1.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return hm;
			}
			if (days == 1) {
				return "昨天 " + hm;
			}
			return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(new Date(time));
		}
		return new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * yyyy-MM-dd HH:mm
	 */
	public static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
