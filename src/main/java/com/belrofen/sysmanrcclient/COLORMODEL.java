package com.belrofen.sysmanrcclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The colour models a connection may ask the server for: AUTO, which the fast/slow depth settings
 * resolve, and true-colour pixel formats, each sent little-endian.
 */
enum COLORMODEL {
	AUTO("Auto", 0, 0, 0, 0, 0, 0, 0, 0),
	C24bit("24-bit color (4 bpp)", 32, 24, 255, 16, 255, 8, 255, 0),
	C16bit("16-bit color (2 bpp)", 16, 16, 31, 11, 63, 5, 31, 0),
	C256("256 colors (1 bpp)", 8, 8, 7, 0, 7, 3, 3, 6),
	C64("64 colors (1 bpp)", 8, 6, 3, 0, 3, 2, 3, 4),
	C8("8 colors (1 bpp)", 8, 3, 1, 0, 1, 1, 1, 2);

	/**
	 * Whether the active network is fast (not a mobile one), as updateConnectionType last found.
	 */
	static boolean connectionFast = true;

	private final String label;
	final int bitsPerPixel, depth, redMax, redShift, greenMax, greenShift, blueMax, blueShift;

	COLORMODEL(String label, int bitsPerPixel, int depth, int redMax, int redShift, int greenMax,
			int greenShift, int blueMax, int blueShift) {
		this.label = label;
		this.bitsPerPixel = bitsPerPixel;
		this.depth = depth;
		this.redMax = redMax;
		this.redShift = redShift;
		this.greenMax = greenMax;
		this.greenShift = greenShift;
		this.blueMax = blueMax;
		this.blueShift = blueShift;
	}

	String nameString() {
		return name();
	}

	@Override
	public String toString() {
		return label;
	}

	int bytesPerPixel() {
		return bitsPerPixel / 8;
	}

	/**
	 * The 16-byte PIXEL_FORMAT of the protocol: little-endian, true colour.
	 */
	byte[] pixelFormat() {
		return new byte[] { (byte) bitsPerPixel, (byte) depth, 0, 1, 0, (byte) redMax, 0, (byte) greenMax,
				0, (byte) blueMax, (byte) redShift, (byte) greenShift, (byte) blueShift, 0, 0, 0 };
	}

	/**
	 * Converts a pixel value in this format to an opaque ARGB colour.
	 */
	int toArgb(int pixel) {
		return 0xff000000 | scale(pixel, redShift, redMax) << 16 | scale(pixel, greenShift, greenMax) << 8
				| scale(pixel, blueShift, blueMax);
	}

	private static int scale(int pixel, int shift, int max) {
		return ((pixel >>> shift) & max) * 255 / max;
	}

	/**
	 * Notes whether the active network is fast (Wi-Fi, Ethernet or none known) or slow (mobile).
	 */
	static void updateConnectionType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		connectionFast = info == null || info.getType() != ConnectivityManager.TYPE_MOBILE;
	}
}
