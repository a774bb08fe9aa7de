/*
 * String helpers for the fixed suffix; addSuffix turns null into the bare suffix.
 */
package com.pritatec.touch.tools.apn;

/**
 * 说明： 添加或去除名称后缀 "apndroid"
 */
final class SuffixUtil {

	private static final String SUFFIX = "apndroid";

	static String addSuffix(String s) {
		if (s == null) {
			s = SUFFIX;
		} else {
			s += SUFFIX;
		}
		return s;
	}

	static String removeSuffix(String s) {
		// The string is assumed to end with the suffix: the last eight characters are dropped
		// unchecked, so "netapndroid" gives "net". A shorter string throws
		// StringIndexOutOfBoundsException.
		return s.substring(0, s.length() - SUFFIX.length());
	}

}
