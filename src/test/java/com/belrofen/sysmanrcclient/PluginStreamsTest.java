/*
 * Sends 4439 seeded random bytes through PluginOutputStream in mixed write sizes, then reads them
 * back through PluginInputStream in a different split. This is done without a plugin, where bytes
 * pass unchanged, and with SecureVNCPlugin ciphers, where matching passphrases must restore the
 * input.
 */
package com.belrofen.sysmanrcclient;

import static org.junit.Assert.*;

import com.belrofen.securevncplugin.SecureVNCFlags;
import com.belrofen.securevncplugin.SecureVNCPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.junit.Test;

public class PluginStreamsTest {
	/**
	 * The sizes sum to 1 + 7 + 1 + 300 + 1 + 4096 + 33 = 4439, the length of plain(). Each 1 goes
	 * through write(int) and the others through write(byte[], int, int).
	 */
	private static final int[] SIZES = { 1, 7, 1, 300, 1, 4096, 33 };

	private static byte[] plain() {
		byte[] data = new byte[4439];
		// The fixed seed 7 makes every call return the same bytes, so separate plain() calls can
		// be compared.
		new Random(7).nextBytes(data);
		return data;
	}

	/** Writes the plain bytes in pieces of SIZES, single bytes through write(int). */
	private static byte[] send(SecureVNCPlugin plugin) throws IOException {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// A null plugin selects the one-argument constructor.
		OutputStream out = plugin == null ? new PluginOutputStream(wire) : new PluginOutputStream(wire, plugin);
		byte[] data = plain();
		int at = 0;
		for (int size : SIZES) {
			if (size == 1)
				out.write(data[at]);
			else
				out.write(data, at, size);
			at += size;
		}
		return wire.toByteArray();
	}

	/** Reads the wire back in pieces other than those written. */
	private static byte[] receive(byte[] wire, SecureVNCPlugin plugin) throws IOException {
		InputStream bytes = new ByteArrayInputStream(wire);
		DataInputStream in = new DataInputStream(plugin == null ? new PluginInputStream(bytes)
				: new PluginInputStream(bytes, plugin));
		byte[] data = new byte[wire.length];
		// The reads split the data as 1, 1000, 1 and 4439 - 1002 = 3437 bytes, mixing read(),
		// readFully and readByte at offsets other than the write boundaries.
		data[0] = (byte) in.read();
		in.readFully(data, 1, 1000);
		data[1001] = in.readByte();
		in.readFully(data, 1002, data.length - 1002);
		// At the end of the wire both read forms return -1.
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(data, 0, 4));
		return data;
	}

	@Test
	public void bytesPassUnchangedWithoutAPlugin() throws IOException {
		byte[] wire = send(null);
		assertArrayEquals(plain(), wire);
		assertArrayEquals(plain(), receive(wire, null));
	}

	@Test
	public void pluginEncryptsOnTheWayOutAndRestoresOnTheWayIn() throws IOException {
		// A block cipher in a stream mode, with an initial vector, and a stream cipher without.
		int[] choices = { SecureVNCFlags.svncCipherAESCFB | SecureVNCFlags.svncKey256,
				SecureVNCFlags.svncCipherARC4 | SecureVNCFlags.svncKey128 };
		for (int options : choices) {
			byte[] wire = send(new SecureVNCPlugin(options, "passphrase"));
			// The wire is exactly as long as the input, so encryption adds no header or padding
			// here.
			assertEquals(plain().length, wire.length);
			assertFalse(java.util.Arrays.equals(plain(), wire));
			assertArrayEquals(plain(), receive(wire, new SecureVNCPlugin(options, "passphrase")));
			// A wrong passphrase raises no error; it only yields different bytes.
			assertFalse(java.util.Arrays.equals(plain(), receive(wire, new SecureVNCPlugin(options, "other"))));
		}
	}

	@Test
	public void aChoiceThatJavaDoesNotProvideFailsAtConstruction() {
		// Refused choices: IDEA, AES with a 56-bit key flag, and AES with no key-size flag. Each
		// must throw IllegalArgumentException from the constructor.
		int[] refused = { SecureVNCFlags.svncCipherIDEA | SecureVNCFlags.svncKey128,
				SecureVNCFlags.svncCipherAES | SecureVNCFlags.svncKey56, SecureVNCFlags.svncCipherAES };
		for (int options : refused) {
			try {
				new SecureVNCPlugin(options, "passphrase");
				fail("accepted 0x" + Integer.toHexString(options));
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
