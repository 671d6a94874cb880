/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or
 * null if any exception is thrown.
 */
package com.galmetra.bus.consumer.util;

import java.security.MessageDigest;

public class Md5Utils {

	private Md5Utils() {
	}

	public static final String digestHex(byte[] data) {

		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] tmp = md.digest();

			int j = tmp.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte value = tmp[i];
				// The byte widens to a sign-extended int, so masking with 0xf after the shift
				// keeps only the high nibble. For example, 0xAB gives 'a' and then 'b'.
				str[k++] = hexDigits[value >>> 4 & 0xf];
				str[k++] = hexDigits[value & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// ignore
		}
		return null;
	}
}
