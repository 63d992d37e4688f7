package com.belrofen.securevncplugin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the bytes that go out and decrypts those that come in, with a key derived from a
 * passphrase. Each buffer comes back the size it was given: the ciphers run in stream modes, one
 * cipher state for each direction.
 */
public class SecureVNCPlugin {
	private static final int ITERATIONS = 1000;

	private final Cipher encrypt;
	private final Cipher decrypt;

	/**
	 * @param options one svncCipher bit and one svncKey size bit of SecureVNCFlags
	 * @throws IllegalArgumentException the cipher, the key size or the pair is not available here
	 */
	public SecureVNCPlugin(int options, String passphrase) {
		String transformation;
		String algorithm;
		switch (options & SecureVNCFlags.svncCipherMask) {
			case SecureVNCFlags.svncCipherAES:
				algorithm = "AES";
				transformation = "AES/CTR/NoPadding";
				break;
			case SecureVNCFlags.svncCipherAESCFB:
				algorithm = "AES";
				transformation = "AES/CFB8/NoPadding";
				break;
			case SecureVNCFlags.svncCipherBlowfish:
				algorithm = "Blowfish";
				transformation = "Blowfish/CFB8/NoPadding";
				break;
			case SecureVNCFlags.svncCipherARC4:
				algorithm = "ARCFOUR";
				transformation = "ARCFOUR";
				break;
			default:
				throw new IllegalArgumentException("Cipher not available: 0x" + Integer.toHexString(options));
		}
		int keyBytes;
		switch (options & SecureVNCFlags.svncKeyMask) {
			case SecureVNCFlags.svncKey56: keyBytes = 7; break;
			case SecureVNCFlags.svncKey128: keyBytes = 16; break;
			case SecureVNCFlags.svncKey192: keyBytes = 24; break;
			case SecureVNCFlags.svncKey256: keyBytes = 32; break;
			case SecureVNCFlags.svncKey448: keyBytes = 56; break;
			default:
				throw new IllegalArgumentException("Key size not available: 0x" + Integer.toHexString(options));
		}
		try {
			encrypt = Cipher.getInstance(transformation);
			decrypt = Cipher.getInstance(transformation);
			int ivBytes = encrypt.getBlockSize();
			// The key and, for the block ciphers, the initial vector come from one derivation.
			byte[] derived = CPbkdf2.derive(passphrase.getBytes(StandardCharsets.UTF_8), null, ITERATIONS,
					keyBytes + ivBytes);
			SecretKeySpec key = new SecretKeySpec(derived, 0, keyBytes, algorithm);
			if (ivBytes == 0) {
				encrypt.init(Cipher.ENCRYPT_MODE, key);
				decrypt.init(Cipher.DECRYPT_MODE, key);
			} else {
				IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(derived, keyBytes, keyBytes + ivBytes));
				encrypt.init(Cipher.ENCRYPT_MODE, key, iv);
				decrypt.init(Cipher.DECRYPT_MODE, key, iv);
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public byte[] transformBuffer(byte[] buffer) {
		return encrypt.update(buffer);
	}

	public byte[] restoreBuffer(byte[] buffer) {
		return decrypt.update(buffer);
	}
}
