package com.belrofen.sysmanrcclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The remote screen as a drawable the size of the framebuffer. It holds the pixels of one area:
 * the whole framebuffer (BitmapImplHint.FULL), or a tile of a screenful that moves with the view
 * (BitmapImplHint.TILE) and is emptied to be refilled from the server.
 */
class VncBitmapData extends Drawable {
	final int framebufferWidth, framebufferHeight;
	final int width, height;
	int offsetX, offsetY;
	final Bitmap bitmap;

	VncBitmapData(int framebufferWidth, int framebufferHeight, int width, int height) {
		this.framebufferWidth = framebufferWidth;
		this.framebufferHeight = framebufferHeight;
		this.width = width;
		this.height = height;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
	}

	/**
	 * Moves the area to x, y, kept inside the framebuffer.
	 * 
	 * @return whether it moved, and so needs the server's pixels again
	 */
	synchronized boolean moveTo(int x, int y) {
		x = Math.max(0, Math.min(x, framebufferWidth - width));
		y = Math.max(0, Math.min(y, framebufferHeight - height));
		if (x == offsetX && y == offsetY)
			return false;
		offsetX = x;
		offsetY = y;
		bitmap.eraseColor(Color.BLACK);
		return true;
	}

	/**
	 * Sets the part of the rectangle x, y, w, h (framebuffer coordinates) that lies in the area
	 * from argb, w colours a row.
	 */
	synchronized void setRect(int x, int y, int w, int h, int[] argb) {
		int left = Math.max(x, offsetX), top = Math.max(y, offsetY);
		int right = Math.min(x + w, offsetX + width), bottom = Math.min(y + h, offsetY + height);
		if (left < right && top < bottom)
			bitmap.setPixels(argb, (top - y) * w + left - x, w, left - offsetX, top - offsetY, right - left,
					bottom - top);
	}

	/**
	 * Copies the rectangle at srcX, srcY to x, y.
	 * 
	 * @return false when the source is not all in the area, so the server must send the pixels
	 */
	synchronized boolean copyRect(int srcX, int srcY, int x, int y, int w, int h) {
		if (srcX < offsetX || srcY < offsetY || srcX + w > offsetX + width || srcY + h > offsetY + height)
			return false;
		int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, srcX - offsetX, srcY - offsetY, w, h);
		setRect(x, y, w, h, argb);
		return true;
	}

	@Override
	public synchronized void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, offsetX, offsetY, null);
	}

	@Override
	public int getIntrinsicWidth() {
		return framebufferWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return framebufferHeight;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
