/*
 * Hashes the bytes with MD5 and writes each byte as two lowercase hex digits, giving a
 * 32-character string.
 */
package com.talverio.frontiermedic.module.payment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（微信支付签名用），小写十六进制
 */
class DigestUtil {
	static String digest(byte[] buffer) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
