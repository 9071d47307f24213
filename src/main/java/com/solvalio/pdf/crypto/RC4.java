package com.solvalio.pdf.crypto;

import com.solvalio.keyinfo.RC4Cipher;

/**
 * The RC4 cipher of the key info package, under the name the security handler uses.
 */
public class RC4 extends RC4Cipher {

	public RC4(byte[] key, int offset, int length) {
		super(key, offset, length);
	}

	/**
	 * Transforms in.length bytes into out; in and out may be the same array.
	 */
	public void process(byte[] in, byte[] out) {
		transform(in, out);
	}
}
