/*
 * Connects the real remote screen to a local VncServer under Robolectric and waits on the main
 * looper for results. One server serves every test, with password "secret", and the tests expect
 * red at the pixels they check. Connections either go through Go on the main screen, whose started
 * intent opens VncCanvasActivity, or are built as a CONNECTION extra by hand.
 */
package com.belrofen.sysmanrcclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {
	private static VncServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class and closed in stopServer.
		server = new VncServer("secret", "red");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	/** Runs the main looper until the condition holds, for 20 s at the most. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Each round checks the condition, fails after 20 s, runs 50 ms of main-looper work, then
		// sleeps 50 ms of real time for work outside the main looper.
		for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Presses Go on the Connect To tab and opens the remote screen with the intent it started. */
	private static VncCanvasActivity connect(String password) {
		SysManRCClient main = Robolectric.buildActivity(SysManRCClient.class).setup().get();
		((EditText) main.findViewById(R.id.textIP)).setText("localhost");
		((EditText) main.findViewById(R.id.textPORT)).setText(Integer.toString(server.port));
		((EditText) main.findViewById(R.id.textPASSWORD)).setText(password);
		main.findViewById(R.id.buttonGO).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The remote screen gets the exact intent the main activity started, so it reads the
		// CONNECTION extra as the app built it.
		return Robolectric.buildActivity(VncCanvasActivity.class, intent).setup().get();
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	private static VncCanvas screenOf(VncCanvasActivity activity) throws Exception {
		final VncCanvas canvas = activity.vncCanvas;
		// A red pixel at (10, 10) shows that a first screen update has arrived.
		await(() -> canvas.bitmapData != null && canvas.bitmapData.bitmap.getPixel(10, 10) == Color.RED);
		return canvas;
	}

	@Test
	public void goShowsTheRemoteScreenAndSendsTouchAndKeys() throws Exception {
		final VncCanvasActivity activity = connect("secret");
		VncCanvas canvas = screenOf(activity);

		int[] at = new int[2];
		canvas.getLocationInWindow(at);
		// Window coordinates are the canvas origin plus (50, 40). The activity subtracts the
		// canvas location, so the server should report x:50 y:40.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 40));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 50, at[1] + 40));
		await(() -> server.pointer().startsWith("x:50 y:40 "));

		// Typed again until xev, which starts on its own time, has seen it.
		final File keys = server.watchKeys();
		// Each poll that does not yet find q in the key log types q again, down and then up.
		await(() -> {
			if (new String(Files.readAllBytes(keys.toPath())).contains("(keysym 0x71, q)"))
				return true;
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q));
			return false;
		});
	}

	@Test
	public void trackballMovesThePointerAndAFlingPans() throws Exception {
		VncCanvasActivity activity = connect("secret");
		final VncCanvas canvas = screenOf(activity);
		long now = SystemClock.uptimeMillis();
		// A single trackball move must take the pointer past x = 20 and be reported by the server
		// at the canvas's mouseX.
		activity.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0));
		await(() -> canvas.mouseX > 20 && server.pointer().startsWith("x:" + canvas.mouseX + " "));

		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// A quick leftward drag from 300 to 100 in 20 ms flings the view. It must come to rest
		// scrolled to the right edge, 640 minus the view width.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		await(() -> canvas.getScrollX() > 0 && canvas.getScrollX() == 640 - canvas.getWidth());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusalAndEndsTheScreen() throws Exception {
		final VncCanvasActivity activity = connect("wrong");
		await(activity::isFinishing);
		// "uthentication" matches the server's message whether "Authentication" is capitalised or
		// not.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("uthentication"));
	}

	@Test
	public void tileIsRefilledFromTheServerAfterAPan() throws Exception {
		// The connection is built from a blank bean's values with FORCEFULL set to TILE, without
		// the main activity.
		ContentValues values = new ConnectionBean().Gen_getValues();
		values.put("ADDRESS", "localhost");
		values.put("PORT", server.port);
		values.put("PASSWORD", "secret");
		values.put("FORCEFULL", BitmapImplHint.TILE);
		Intent intent = new Intent().putExtra(VncConstants.CONNECTION, values);
		final VncCanvas canvas = Robolectric.buildActivity(VncCanvasActivity.class, intent).setup().get().vncCanvas;
		await(() -> canvas.bitmapData != null && canvas.bitmapData.bitmap.getPixel(0, 0) == Color.RED);
		// In tile mode the local bitmap is narrower than the 640-pixel screen the test expects.
		assertTrue(canvas.bitmapData.width < 640);

		assertTrue(canvas.pan(100, 0));
		// Panning 100 pixels right moves the tile's offsetX to 100 and clears the tile to black.
		// The test then waits until the server has painted it red again.
		assertEquals(100, canvas.bitmapData.offsetX);
		assertEquals(Color.BLACK, canvas.bitmapData.bitmap.getPixel(0, 0));
		await(() -> canvas.bitmapData.bitmap.getPixel(0, 0) == Color.RED);
	}
}
