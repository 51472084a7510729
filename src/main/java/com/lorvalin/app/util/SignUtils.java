/*
 * Hashes the text's UTF-8 bytes with MD5, and each of the 16 digest bytes becomes two hex digits.
 */
package com.lorvalin.app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The request signature: the lower-case hex MD5 of the text signed. */
public final class SignUtils {

	private SignUtils() {
	}

	public static String sign(String text) {
		try {
			StringBuilder hex = new StringBuilder(32);
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				// %02x keeps a leading zero and prints a negative byte unsigned, so -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
