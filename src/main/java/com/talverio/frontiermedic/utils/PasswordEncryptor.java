/*
 * Hashes the UTF-8 bytes of the password with MD5 and writes the 16 digest bytes as 32 lowercase
 * hex characters.
 */
package com.talverio.frontiermedic.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Turns a typed password into the MD5 hex form that is sent. */
public class PasswordEncryptor {
	public static String encrypt(String password) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
				// b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff rather than as
				// a negative number.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
