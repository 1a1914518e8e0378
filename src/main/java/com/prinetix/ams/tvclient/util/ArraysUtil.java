package com.prinetix.ams.tvclient.util;

import java.util.List;
import java.util.Objects;

public class ArraysUtil {

	/**
	 * True when both lists are null, or both have the same size and equal elements in the same
	 * order (List.equals).
	 */
	public static boolean equals(List<?> a, List<?> b) {
		return Objects.equals(a, b);
	}
}
