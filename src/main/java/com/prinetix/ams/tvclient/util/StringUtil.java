package com.prinetix.ams.tvclient.util;

import java.util.Locale;

public class StringUtil {

	/**
	 * True for null or text that is blank after trimming.
	 */
	public static boolean isNull(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Formats a duration in seconds as "HH:mm:ss", for example 3725 gives "01:02:05". An unknown
	 * (null) duration gives "".
	 */
	public static String getDuration(Integer seconds) {
		if (seconds == null) {
			return "";
		}
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
