/*
 * Checks protocol helpers: the VNC authentication response against a DES encryption done here,
 * each colour model's pixel format against its toArgb decoding, and the external-storage folder
 * created by BCStorageContext7. Robolectric supplies the application context for the storage test.
 */
package com.belrofen.sysmanrcclient;

import static org.junit.Assert.*;

import com.alnotro.android.bc.BCStorageContext7;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
	@Test
	public void vncAuthKeysDesWithTheBitsOfEachPasswordByteReversed() throws Exception {
		// 16 ASCII bytes are two 8-byte DES blocks, as ECB with NoPadding needs.
		byte[] challenge = "0123456789abcdef".getBytes("US-ASCII");
		// 'a' is 0x61 = 01100001, reversed 10000110 = 0x86; the rest of the key is zero.
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[] { (byte) 0x86, 0, 0, 0, 0, 0, 0, 0 }, "DES"));
		assertArrayEquals(des.doFinal(challenge), RfbProto.vncAuthResponse("a", challenge));
		// Only the first eight characters count.
		assertArrayEquals(RfbProto.vncAuthResponse("password", challenge),
				RfbProto.vncAuthResponse("password9", challenge));
	}

	@Test
	public void eachColourModelDecodesThePixelFormatItAsksFor() {
		for (COLORMODEL model : COLORMODEL.values()) {
			// AUTO is skipped; the loop checks only the concrete models' pixel formats.
			if (model == COLORMODEL.AUTO)
				continue;
			byte[] format = model.pixelFormat();
			// format[0] is the bits per pixel and must match bytesPerPixel; format[1], the depth,
			// cannot exceed it.
			assertEquals(model.name(), model.bytesPerPixel() * 8, format[0]);
			assertTrue(model.name(), format[1] <= format[0]);
			assertEquals("little-endian", 0, format[2]);
			assertEquals("true colour", 1, format[3]);
			int[] colours = { 0xffff0000, 0xff00ff00, 0xff0000ff };
			int white = 0;
			for (int c = 0; c < 3; c++) {
				// Each channel's maximum is a big-endian 16-bit pair at bytes 4–9, and its shift
				// is at bytes 10–12. For example, a red maximum of 255 with shift 16 gives pixel
				// 0x00ff0000, which must decode to opaque red 0xffff0000.
				int max = (format[4 + 2 * c] & 0xff) << 8 | format[5 + 2 * c] & 0xff;
				int pixel = max << format[10 + c];
				white |= pixel;
				assertEquals(model.name(), colours[c], model.toArgb(pixel));
			}
			// The three full channels ORed together must decode to opaque white, and pixel 0 to
			// opaque black.
			assertEquals(model.name(), 0xffffffff, model.toArgb(white));
			assertEquals(model.name(), 0xff000000, model.toArgb(0));
		}
	}

	@Test
	public void externalStorageFolderIsCreatedWithAndWithoutAType() {
		BCStorageContext7 storage = new BCStorageContext7();
		File files = storage.getExternalStorageDir(RuntimeEnvironment.getApplication(), null);
		assertTrue(files.isDirectory());
		// With no type the folder is the package's files directory under Android/data. A type such
		// as "Pictures" is a created subfolder of it.
		assertTrue(files.getPath(), files.getPath().endsWith("/Android/data/com.belrofen.sysmanrcclient/files"));
		File pictures = storage.getExternalStorageDir(RuntimeEnvironment.getApplication(), "Pictures");
		assertTrue(pictures.isDirectory());
		assertEquals(new File(files, "Pictures"), pictures);
	}
}
