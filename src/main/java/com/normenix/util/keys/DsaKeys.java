/*
 * Sets up a shared DSA key-pair generator and key factory once, when the class loads, and turns
 * X.509-encoded bytes into a public key through that factory.
 */
package com.normenix.util.keys;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class DsaKeys {

	private static KeyPairGenerator keyPairGenerator;
	private static KeyFactory keyFactory;

	static {
		try {
			keyPairGenerator = KeyPairGenerator.getInstance("DSA");
			SecureRandom random = new SecureRandom();
			// Keys are fixed at 1024 bits, and the random source is seeded from 8 bytes taken from
			// generateSeed.
			keyPairGenerator.initialize(1024, new SecureRandom(random.generateSeed(8)));
			keyFactory = KeyFactory.getInstance("DSA");
		} catch (NoSuchAlgorithmException e) {
			// Throwing here fails class initialization, so every later use of the class errors.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 从二进制数组解码公钥
	 * 
	 * @param encoded X.509 编码的 DSA 公钥
	 * @return 解码后的公钥
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey decodePublicKey(byte[] encoded) throws InvalidKeySpecException {
		// Bytes that are malformed or not a DSA key raise InvalidKeySpecException.
		return keyFactory.generatePublic(new X509EncodedKeySpec(encoded));
	}
}
