package com.belrofen.securevncplugin;

import java.io.ByteArrayOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CPbkdf2 {

	/**
	 * PBKDF2 with HMAC-SHA1. A null password or salt is treated as empty, and the result is
	 * exactly bytesToDerive bytes long.
	 */
	public static byte[] derive(byte[] baPassword, byte[] baSalt, int iterationCount, int bytesToDerive) {
	    // Output length of HMAC-SHA1 in bytes.
	    int hLen = 20;

	    Mac mac;

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

	    if (baPassword == null) {
	        baPassword = new byte[0];
	    }
	    if (baSalt == null) {
	        baSalt = new byte[0];
	    }
	    try {
	        // SecretKeySpec refuses an empty key. HMAC pads its key with zero bytes, so a single zero
	        // byte gives the same MAC as the empty password.
	        SecretKeySpec key = new SecretKeySpec(baPassword.length == 0 ? new byte[1] : baPassword, "HmacSHA1");
	        mac = Mac.getInstance(key.getAlgorithm());
	        mac.init(key);

	        // reject keys longer than (2^32 - 1) * hLen
	        if (bytesToDerive > (Math.pow(2, 32) - 1) * hLen) {
	            System.out.println("derived key too long");
	        } else {
	            // Blocks are rounded up: 32 bytes gives ceil(32/20) = 2 blocks, which is 40 bytes,
	            // cut to 32 at the copy below.
	            int l = (int) Math.ceil((double) bytesToDerive / hLen);
	            for (int block = 1; block <= l; block++) {
	                byte[] baBlock = pbkdf2Block(mac, baPassword, baSalt, iterationCount, block);
	                baos.write(baBlock);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

        byte[] baDerived = new byte[bytesToDerive];
        System.arraycopy(baos.toByteArray(), 0, baDerived, 0, baDerived.length);

	    return (baDerived);
	}

    /**
     * Converts an integer to a 4-byte, big-endian 2's complement byte array.
     */
	private static void intToByteArray(int n, byte[] array, int offset) {
	    // encode msb...lsb
	    array[offset + 0] = (byte) ((n >> 24) & 0xff);
	    array[offset + 1] = (byte) ((n >> 16) & 0xff);
	    array[offset + 2] = (byte) ((n >> 8) & 0xff);
	    // Block index 1 encodes as 00 00 00 01.
	    array[offset + 3] = (byte) ((n >> 0) & 0xff);
	}

	/**
	 * Performs PBKDF2 operation on one block.
	 * 
	 * @param mac HMAC initialized with the password
	 * @param baPassword password for PBKDF2
	 * @param baSalt salt for PBKDF2
	 * @param iterationCount number of PBKDF2 iterations
	 * @param blockIndex which of the ceil(dkLen/hLen) blocks to generate (indexed from 1)
	 * @return the derived block
	 */

	private static byte[] pbkdf2Block(Mac mac, byte[] baPassword, byte[] baSalt, int iterationCount, int blockIndex) throws Exception {
	    byte[] baMacResult = null;
	    byte[] baModuloResult = null;

	    for (int i = 0; i < iterationCount; i++) {
	        if (i == 0) {
	            byte[] baMacInput = new byte[baSalt.length + 4];
	            if (baSalt.length > 0) {
	                System.arraycopy(baSalt, 0, baMacInput, 0, baSalt.length);
	            }

	            // encoded as msb...lsb
	            intToByteArray(blockIndex, baMacInput, baSalt.length);
	            // The first iteration MACs the salt followed by the 4-byte big-endian block index.
	            // Later iterations MAC the previous result.
	            baMacResult = mac.doFinal(baMacInput);
	            baModuloResult = baMacResult;

	            mac.reset();
	        } else {
	            baMacResult = mac.doFinal(baMacResult);
	            mac.reset();

	            // The block is the XOR of every iteration's MAC, so an iterationCount of 1 returns
	            // the first MAC unchanged.
	            for (int j = 0; j < baModuloResult.length; j++) {
	                baModuloResult[j] ^= baMacResult[j];
	            }
	        }
	    }

	    return baModuloResult;
	}
}
