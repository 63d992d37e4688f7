/*
 * Checks CPbkdf2.derive against fixed password, salt and iteration-count vectors. Each expected
 * key is written as spaced hex, and its byte length sets the requested key length.
 */
package com.belrofen.securevncplugin;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CPbkdf2Test {
	private static void check(String password, String salt, int iterations, String expected) {
		// The leading "1" keeps BigInteger from dropping leading zero bytes. For example, "0c 60
		// …" of 20 bytes becomes hex "10c60…", and toByteArray gives 21 bytes starting with 0x01.
		// That extra byte is cut off on the next lines, which request want.length - 1 = 20 bytes.
		byte[] want = new BigInteger("1" + expected.replace(" ", ""), 16).toByteArray();
		// ISO-8859-1 turns each char into exactly one byte, so the "\0" in the vectors stays a
		// single zero byte.
		byte[] derived = CPbkdf2.derive(password.getBytes(StandardCharsets.ISO_8859_1),
				salt.getBytes(StandardCharsets.ISO_8859_1), iterations, want.length - 1);
		assertArrayEquals(java.util.Arrays.copyOfRange(want, 1, want.length), derived);
	}

	/** The vectors of RFC 6070. */
	@Test
	public void derivesTheRfc6070Vectors() {
		check("password", "salt", 1, "0c 60 c8 0f 96 1f 0e 71 f3 a9 b5 24 af 60 12 06 2f e0 37 a6");
		check("password", "salt", 2, "ea 6c 01 4d c7 2d 6f 8c cd 1e d9 2a ce 1d 41 f0 d8 de 89 57");
		check("password", "salt", 4096, "4b 00 79 01 b7 65 48 9a be ad 49 d9 26 f7 21 d0 65 a4 29 c1");
		check("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096,
				"3d 2e ec 4f e4 1c 84 9b 80 c8 d8 36 62 c0 e4 4a 8b 29 1a 96 4c f2 f0 70 38");
		check("pass\0word", "sa\0lt", 4096, "56 fa 6a a7 55 48 09 9d cc 37 d7 f0 34 25 e0 c3");
		// An empty password derives a key too.
		check("", "salt", 2, "13 3a 4c e8 37 b4 d2 52 1e e2 bf 03 e1 1c 71 ca 79 4e 07 97");
	}
}
