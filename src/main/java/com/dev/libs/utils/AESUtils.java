/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding. Both directions go
 * through one helper that builds a new Cipher on each call.
 */
package com.dev.libs.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB, PKCS5 padding) with a 16-byte key. */
public final class AESUtils {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private AESUtils() {
	}

	public static byte[] encrypt(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	/** The decrypted bytes as UTF-8 text. */
	public static String decrypt(byte[] data, byte[] key) {
		return new String(run(Cipher.DECRYPT_MODE, data, key), Charset.forName("UTF-8"));
	}

	private static byte[] run(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Every failure becomes an unchecked IllegalStateException. Examples are a key length
			// AES does not accept, or ciphertext whose padding does not match the key.
			throw new IllegalStateException(e);
		}
	}
}
