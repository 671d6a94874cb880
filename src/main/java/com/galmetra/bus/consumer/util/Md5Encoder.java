/*
 * Computes the MD5 digest of a string and renders it as 32 lowercase hex characters, with toHex
 * walking the digest and byteToHex converting each byte.
 */
package com.galmetra.bus.consumer.util;

import java.security.MessageDigest;

public class Md5Encoder {
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String toHex(byte bytes[]) {
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			stringbuffer.append(byteToHex(bytes[i]));
		}
		return stringbuffer.toString();
	}

	private static String byteToHex(byte value) {
		// Bytes are signed, so a negative value is lifted into 0..255. For example, -1 becomes
		// 255, giving k 15 and l 15, which prints as "ff".
		int j = value;
		if (j < 0)
			j += 256;
		int k = j / 16;
		int l = j % 16;
		return HEX_DIGITS[k] + HEX_DIGITS[l];
	}

	public static String md5Encrypt(String text, String charsetName) {
		String result = null;
		try {
			// On any failure, result keeps its last value: null if text is null, or the unhashed
			// input text if the charset name is not supported.
			result = new String(text);
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			// A null or empty charsetName falls back to the platform default encoding.
			if (charsetName == null || "".equals(charsetName)) {
				result = toHex(messagedigest.digest(result.getBytes()));
			} else {
				result = toHex(messagedigest.digest(result.getBytes(charsetName)));
			}
		} catch (Exception exception) {
		}
		return result;
	}
}
