package com.prinetix.ams.tvclient.util;

import java.util.List;
import java.util.Objects;

public class ArraysUtil {

	/**
	 * True when both lists are null, or both have the same size and equal elements in the same
	 * order.
	 */
	public static boolean equals(List<?> a, List<?> b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (!Objects.equals(a.get(i), b.get(i))) {
				return false;
			}
		}
		return true;
	}
}
