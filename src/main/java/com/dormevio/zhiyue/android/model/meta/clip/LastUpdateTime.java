package com.dormevio.zhiyue.android.model.meta.clip;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When the list under a name was last refreshed from the server. toString gives the label shown
 * in the pull-to-refresh header.
 */
public class LastUpdateTime {
	String name;
	long time;

	public LastUpdateTime(String name, long time) {
		this.name = name;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * A time of 0 means never refreshed and gives an empty label.
	 */
	@Override
	public String toString() {
		// A negative time also counts as never refreshed.
		if (time <= 0)
			return "";
		// Month-day hour:minute in the device's time zone, with no year. A new SimpleDateFormat is
		// made per call because one instance must not be shared across threads.
		return "最后更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}
}
