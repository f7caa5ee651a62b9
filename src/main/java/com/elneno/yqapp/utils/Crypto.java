/*
 * Hashes a password with SHA-256 over its UTF-8 bytes and returns the 32-byte digest as 64
 * lowercase hex characters.
 */
package com.elneno.yqapp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {

	/**
	 * 密码摘要：UTF-8字节的SHA-256，小写十六进制
	 */
	public static String passwordHash(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x prints a negative byte as its unsigned value and pads to two digits, e.g.
				// -1 gives "ff" and 10 gives "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is a standard algorithm on Java platforms, so the checked exception is
			// rethrown unchecked instead of being passed to callers.
			throw new RuntimeException(e);
		}
	}
}
