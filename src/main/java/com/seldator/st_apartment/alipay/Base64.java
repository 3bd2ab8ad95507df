/*
 * Encodes and decodes Base64 by passing to android.util.Base64 with fixed flags.
 */
package com.seldator.st_apartment.alipay;

/**
 * Standard Base64 (with padding) for the voice clips; hands on to the platform codec.
 */
public class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP keeps the whole result on one line, with no line breaks inserted.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** Characters outside the alphabet, such as line breaks, are skipped. */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
