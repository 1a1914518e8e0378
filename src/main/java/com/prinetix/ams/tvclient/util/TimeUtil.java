package com.prinetix.ams.tvclient.util;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

	/**
	 * Today at the time of day given as "HH:mm:ss", with no milliseconds.
	 */
	public static Calendar getPlayTime(String playTime) {
		String[] parts = playTime.split(":");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		c.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
		c.set(Calendar.SECOND, Integer.parseInt(parts[2].trim()));
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * The play time of today plus the duration in seconds.
	 */
	public static Calendar getEndTime(String playTime, Integer duration) {
		Calendar c = getPlayTime(playTime);
		c.add(Calendar.SECOND, duration);
		return c;
	}

	/**
	 * The time of day as "HH:mm".
	 */
	public static String getTime(Calendar c) {
		return String.format(Locale.US, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}
}
