/*
 * Hashes the text's UTF-8 bytes with SHA-1 and prints each of the 20 bytes as two hex digits, 40
 * characters in all; b & 0xff keeps negative bytes from sign-extending.
 */
package com.zennobex.android.jgxcore;

import java.security.MessageDigest;

/*
 * SHA-1 digests of texts, as lower-case hex
 */
public class SHACode
{
	public static String getCode(String sText)
	{
		try {
			byte[] aDigest = MessageDigest.getInstance("SHA-1").digest(sText.getBytes("UTF-8"));
			StringBuilder oBuilder = new StringBuilder();
			for (byte b : aDigest) {
				oBuilder.append(String.format("%02x", b & 0xff));
			}
			return oBuilder.toString();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
