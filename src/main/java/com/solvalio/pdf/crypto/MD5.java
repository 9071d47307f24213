package com.solvalio.pdf.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 message digest, over the JDK's implementation.
 */
public class MD5 {
	private MessageDigest digest;

	public MD5() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public void update(byte[] b) {
		digest.update(b);
	}

	public void update(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	public void updateByte(byte b) {
		digest.update(b);
	}

	/**
	 * Appends the count low-order bytes of value, lowest first.
	 */
	public void updateLowBytes(int value, int count) {
		for (int i = 0; i < count; i++) {
			digest.update((byte) (value >> (8 * i)));
		}
	}

	public byte[] digest() {
		return digest.digest();
	}
}
