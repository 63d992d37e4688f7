package com.belrofen.sysmanrcclient;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client side of the RFB protocol (versions 3.3 to 3.8, security None and VNC
 * Authentication). The socket's bytes pass through the plug-in streams; messages to the server are
 * written in order on a thread of their own.
 */
class RfbProto {
	private static final String TAG = "RfbProto";

	static final int ENCODING_RAW = 0, ENCODING_COPY_RECT = 1;
	static final int SECURITY_NONE = 1, SECURITY_VNC_AUTH = 2;

	private final Socket socket;
	final DataInputStream is;
	private final OutputStream os;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	int framebufferWidth, framebufferHeight;

	RfbProto(String host, int port, boolean keepalives) throws IOException {
		socket = new Socket(host, port);
		if (keepalives) {
			try {
				new SocketOptionSteamroller(socket).setKeepAlive(true);
			} catch (RuntimeException e) {
				// UnsupportedOperationException where the system internals are missing; a runtime
				// whose sockets are built otherwise than Android's refuses with other runtime
				// exceptions.
				socket.setKeepAlive(true);
			}
		}
		is = new DataInputStream(new PluginInputStream(new BufferedInputStream(socket.getInputStream())));
		os = new PluginOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/**
	 * Agrees on the version and security, logs in with the password, and reads the server's
	 * screen size.
	 * 
	 * @throws IOException with the server's reason where it gives one
	 */
	void connect(String password) throws IOException {
		byte[] version = new byte[12];
		is.readFully(version);
		String text = new String(version, StandardCharsets.US_ASCII);
		if (!text.matches("RFB \\d{3}\\.\\d{3}\n"))
			throw new IOException("Not an RFB server");
		int major = Integer.parseInt(text.substring(4, 7));
		int minor = Integer.parseInt(text.substring(8, 11));
		minor = major > 3 || minor >= 8 ? 8 : minor >= 7 ? 7 : 3;
		write(String.format("RFB 003.%03d\n", minor).getBytes(StandardCharsets.US_ASCII));

		int security = 0;
		if (minor >= 7) {
			byte[] types = new byte[is.readUnsignedByte()];
			if (types.length == 0)
				throw new IOException(readString());
			is.readFully(types);
			for (int i = types.length - 1; i >= 0; i--)
				if (types[i] == SECURITY_NONE || types[i] == SECURITY_VNC_AUTH)
					security = types[i];
			if (security == 0)
				throw new IOException("No supported security type");
			write(new byte[] { (byte) security });
		} else {
			security = is.readInt();
			if (security == 0)
				throw new IOException(readString());
			if (security != SECURITY_NONE && security != SECURITY_VNC_AUTH)
				throw new IOException("Unsupported security type " + security);
		}
		if (security == SECURITY_VNC_AUTH) {
			byte[] challenge = new byte[16];
			is.readFully(challenge);
			write(vncAuthResponse(password, challenge));
		}
		// 3.8 reports the result of None as well; it gives a reason on failure.
		if ((security == SECURITY_VNC_AUTH || minor == 8) && is.readInt() != 0)
			throw new IOException(minor == 8 ? readString() : "Authentication failed");

		write(new byte[] { 1 }); // ClientInit: share the desktop
		framebufferWidth = is.readUnsignedShort();
		framebufferHeight = is.readUnsignedShort();
		is.readFully(new byte[16]); // the server's pixel format, replaced by writeSetPixelFormat
		readString(); // the desktop's name
	}

	/**
	 * The challenge encrypted with DES, keyed by the first eight bytes of the password with the bits
	 * of each byte in reverse order.
	 */
	static byte[] vncAuthResponse(String password, byte[] challenge) {
		byte[] key = new byte[8];
		byte[] pw = password.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < key.length && i < pw.length; i++)
			key[i] = (byte) (Integer.reverse(pw[i]) >>> 24);
		try {
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			return des.doFinal(challenge);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	String readString() throws IOException {
		byte[] text = new byte[is.readInt()];
		is.readFully(text);
		return new String(text, StandardCharsets.UTF_8);
	}

	void writeSetPixelFormat(COLORMODEL model) {
		write(ByteBuffer.allocate(20).put((byte) 0).position(4).put(model.pixelFormat()).array());
	}

	void writeSetEncodings(int... encodings) {
		ByteBuffer message = ByteBuffer.allocate(4 + 4 * encodings.length).put((byte) 2).put((byte) 0)
				.putShort((short) encodings.length);
		for (int encoding : encodings)
			message.putInt(encoding);
		write(message.array());
	}

	void writeFramebufferUpdateRequest(int x, int y, int w, int h, boolean incremental) {
		write(ByteBuffer.allocate(10).put((byte) 3).put((byte) (incremental ? 1 : 0)).putShort((short) x)
				.putShort((short) y).putShort((short) w).putShort((short) h).array());
	}

	void writePointerEvent(int x, int y, int buttonMask) {
		write(ByteBuffer.allocate(6).put((byte) 5).put((byte) buttonMask).putShort((short) x)
				.putShort((short) y).array());
	}

	void writeKeyEvent(int keySym, boolean down) {
		write(ByteBuffer.allocate(8).put((byte) 4).put((byte) (down ? 1 : 0)).putShort((short) 0)
				.putInt(keySym).array());
	}

	private void write(final byte[] message) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					os.write(message);
					os.flush();
				} catch (IOException e) {
					Log.d(TAG, e.toString());
				}
			}
		});
	}

	void close() {
		sender.shutdownNow();
		try {
			socket.close();
		} catch (IOException e) {
			Log.d(TAG, e.toString());
		}
	}
}
