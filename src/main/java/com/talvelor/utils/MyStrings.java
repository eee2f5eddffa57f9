/*
 * Builds the SQL LIKE pattern that station search uses to match typed pinyin letters.
 */
package com.talvelor.utils;

public class MyStrings {
	/**
	 * The LIKE pattern for a station's pinyin: each typed letter followed by %, so "bj" gives
	 * "b%j%" and matches pinyin holding those letters in order from its start.
	 */
	public static String toSelStr(String pinyin) {
		StringBuilder sb = new StringBuilder();
		// Empty input gives an empty pattern.
		for (char c : pinyin.toCharArray()) {
			sb.append(c).append('%');
		}
		return sb.toString();
	}
}
