package com.belrofen.sysmanrcclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Shows the remote screen with the connection's scale mode, and sends the user's pointer and key
 * input to the server. The connection runs on a thread of its own.
 */
public class VncCanvas extends ImageView {
	private ConnectionBean connection;
	private volatile RfbProto rfb;
	private volatile boolean closed;
	volatile VncBitmapData bitmapData;
	private COLORMODEL colorModel;
	private final Paint cursorPaint = new Paint();

	int mouseX, mouseY;

	public VncCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		cursorPaint.setColor(Color.WHITE);
		cursorPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Connects to the connection's server on a new thread, and shows the remote screen until the
	 * connection fails or ends, which the activity is told.
	 */
	void initializeVncCanvas(final VncCanvasActivity activity, ConnectionBean bean) {
		connection = bean;
		setScaleType(bean.getScaleMode());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		colorModel = COLORMODEL.valueOf(bean.getColorModel());
		if (colorModel == COLORMODEL.AUTO)
			colorModel = COLORMODEL.valueOf(COLORMODEL.connectionFast
					? prefs.getString(SettingsActivity.KEY_PREF_DEPTH_FAST, COLORMODEL.C24bit.nameString())
					: prefs.getString(SettingsActivity.KEY_PREF_DEPTH_SLOW, COLORMODEL.C256.nameString()));
		final boolean keepalives = prefs.getBoolean(SettingsActivity.KEY_PREF_KEEPALIVES, true);
		new Thread("VNC connection") {
			@Override
			public void run() {
				try {
					rfb = new RfbProto(connection.getAddress(), connection.getPort(), keepalives);
					if (closed)
						rfb.close();
					rfb.connect(connection.getPassword());
					startScreen();
					processServerMessages();
				} catch (Exception e) {
					if (closed)
						return;
					final String message = e instanceof EOFException ? "The server closed the connection"
							: e.getMessage() != null ? e.getMessage() : e.toString();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.onConnectionFailed(message);
						}
					});
				}
			}
		}.start();
	}

	private void startScreen() {
		int w = rfb.framebufferWidth, h = rfb.framebufferHeight;
		long hint = connection.getForceFull();
		if (hint == BitmapImplHint.AUTO)
			hint = (long) w * h * 4 <= Runtime.getRuntime().maxMemory() / 4 ? BitmapImplHint.FULL : BitmapImplHint.TILE;
		int tileWidth = w, tileHeight = h;
		// Unscaled, the view shows at most a screenful, either way round; scaled, it may show the
		// whole framebuffer.
		if (hint == BitmapImplHint.TILE && getScaleType() == ScaleType.MATRIX) {
			DisplayMetrics screen = getResources().getDisplayMetrics();
			int side = Math.max(screen.widthPixels, screen.heightPixels);
			tileWidth = Math.min(w, side);
			tileHeight = Math.min(h, side);
		}
		bitmapData = new VncBitmapData(w, h, tileWidth, tileHeight);
		post(new Runnable() {
			@Override
			public void run() {
				setImageDrawable(bitmapData);
				updateTile();
			}
		});
		rfb.writeSetPixelFormat(colorModel);
		rfb.writeSetEncodings(RfbProto.ENCODING_COPY_RECT, RfbProto.ENCODING_RAW);
		requestUpdate(false);
	}

	private void requestUpdate(boolean incremental) {
		VncBitmapData data = bitmapData;
		rfb.writeFramebufferUpdateRequest(data.offsetX, data.offsetY, data.width, data.height, incremental);
	}

	private void processServerMessages() throws IOException {
		DataInputStream is = rfb.is;
		while (true) {
			int type = is.readUnsignedByte();
			switch (type) {
				case 0: // FramebufferUpdate
					is.readByte();
					for (int rects = is.readUnsignedShort(); rects > 0; rects--)
						readRect(is);
					postInvalidate();
					requestUpdate(true);
					break;
				case 1: // SetColourMapEntries: not used by true-colour formats
					is.readFully(new byte[3]);
					is.readFully(new byte[is.readUnsignedShort() * 6]);
					break;
				case 2: // Bell
					break;
				case 3: // ServerCutText
					is.readFully(new byte[3]);
					is.readFully(new byte[is.readInt()]);
					break;
				default:
					throw new IOException("Unknown message type " + type + " from the server");
			}
		}
	}

	private void readRect(DataInputStream is) throws IOException {
		int x = is.readUnsignedShort(), y = is.readUnsignedShort();
		int w = is.readUnsignedShort(), h = is.readUnsignedShort();
		int encoding = is.readInt();
		if (encoding == RfbProto.ENCODING_RAW) {
			int bytesPerPixel = colorModel.bytesPerPixel();
			byte[] raw = new byte[w * h * bytesPerPixel];
			is.readFully(raw);
			int[] argb = new int[w * h];
			for (int i = 0, at = 0; i < argb.length; i++) {
				int pixel = 0;
				for (int b = 0; b < bytesPerPixel; b++)
					pixel |= (raw[at++] & 0xff) << (8 * b);
				argb[i] = colorModel.toArgb(pixel);
			}
			bitmapData.setRect(x, y, w, h, argb);
		} else if (encoding == RfbProto.ENCODING_COPY_RECT) {
			int srcX = is.readUnsignedShort(), srcY = is.readUnsignedShort();
			if (!bitmapData.copyRect(srcX, srcY, x, y, w, h))
				rfb.writeFramebufferUpdateRequest(x, y, w, h, false);
		} else {
			throw new IOException("Unsupported encoding " + encoding);
		}
	}

	/**
	 * Moves a tile to the part in view, and asks the server to refill it.
	 */
	private void updateTile() {
		VncBitmapData data = bitmapData;
		if (data == null || rfb == null || closed)
			return;
		float[] topLeft = toRemote(0, 0);
		if (data.moveTo((int) topLeft[0], (int) topLeft[1]))
			requestUpdate(false);
	}

	/**
	 * Converts a point of the view to one of the remote screen.
	 */
	float[] toRemote(float x, float y) {
		float[] point = { x + getScrollX(), y + getScrollY() };
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		inverse.mapPoints(point);
		return point;
	}

	/**
	 * Scrolls the view by dx, dy, as far as the remote screen reaches.
	 * 
	 * @return whether it moved
	 */
	boolean pan(int dx, int dy) {
		if (bitmapData == null)
			return false;
		RectF shown = new RectF(0, 0, bitmapData.framebufferWidth, bitmapData.framebufferHeight);
		getImageMatrix().mapRect(shown);
		int x = Math.max(0, Math.min(getScrollX() + dx, (int) shown.right - getWidth()));
		int y = Math.max(0, Math.min(getScrollY() + dy, (int) shown.bottom - getHeight()));
		if (x == getScrollX() && y == getScrollY())
			return false;
		scrollTo(x, y);
		updateTile();
		return true;
	}

	/**
	 * Sends the pointer at x, y of the remote screen, the left or right button held while the
	 * action presses or drags with the mouse down.
	 * 
	 * @return whether it was sent
	 */
	boolean processPointerEvent(int x, int y, int action, int modifiers, boolean mouseIsDown, boolean useRightButton) {
		VncBitmapData data = bitmapData;
		if (data == null || closed)
			return false;
		boolean pressed = action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && mouseIsDown);
		mouseX = Math.max(0, Math.min(x, data.framebufferWidth - 1));
		mouseY = Math.max(0, Math.min(y, data.framebufferHeight - 1));
		rfb.writePointerEvent(mouseX, mouseY, pressed ? (useRightButton ? 4 : 1) : 0);
		if (connection.getUseLocalCursor())
			invalidate();
		return true;
	}

	/**
	 * Sends a key as its key sym: a printable character, or one of the usual special keys.
	 * 
	 * @return false for a key that has no key sym here
	 */
	boolean processLocalKeyEvent(int keyCode, KeyEvent event, boolean down) {
		if (bitmapData == null || closed)
			return false;
		int keySym;
		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER: keySym = 0xff0d; break;
			case KeyEvent.KEYCODE_DEL: keySym = 0xff08; break;
			case KeyEvent.KEYCODE_TAB: keySym = 0xff09; break;
			case KeyEvent.KEYCODE_ESCAPE: keySym = 0xff1b; break;
			case KeyEvent.KEYCODE_FORWARD_DEL: keySym = 0xffff; break;
			case KeyEvent.KEYCODE_MOVE_HOME: keySym = 0xff50; break;
			case KeyEvent.KEYCODE_DPAD_LEFT: keySym = 0xff51; break;
			case KeyEvent.KEYCODE_DPAD_UP: keySym = 0xff52; break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: keySym = 0xff53; break;
			case KeyEvent.KEYCODE_DPAD_DOWN: keySym = 0xff54; break;
			case KeyEvent.KEYCODE_PAGE_UP: keySym = 0xff55; break;
			case KeyEvent.KEYCODE_PAGE_DOWN: keySym = 0xff56; break;
			case KeyEvent.KEYCODE_MOVE_END: keySym = 0xff57; break;
			default:
				int c = event.getUnicodeChar();
				if (c == 0)
					return false;
				// Latin-1 characters are their own key syms; others are Unicode key syms.
				keySym = c < 0x100 ? c : 0x01000000 | c;
		}
		rfb.writeKeyEvent(keySym, down);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateTile();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (connection != null && connection.getUseLocalCursor() && bitmapData != null) {
			canvas.save();
			canvas.concat(getImageMatrix());
			canvas.drawRect(mouseX - 3, mouseY - 3, mouseX + 3, mouseY + 3, cursorPaint);
			canvas.restore();
		}
	}

	void closeConnection() {
		closed = true;
		if (rfb != null)
			rfb.close();
	}
}
