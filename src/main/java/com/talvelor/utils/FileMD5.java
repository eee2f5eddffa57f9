/*
 * Computes a file's MD5 digest, the value checkDB stores and later compares to detect a changed
 * database file.
 */
package com.talvelor.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMD5 {
	/**
	 * The file's MD5 as 32 lowercase hex digits, or null when it can't be read.
	 */
	public static String md5sum(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[4096];
			int count;
			// Reads 4 KB at a time, so the whole file is never held in memory.
			while ((count = in.read(buffer)) != -1) {
				md.update(buffer, 0, count);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// %02x keeps each byte's leading zero, so 16 digest bytes always give 32 digits.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
