package com.belrofen.sysmanrcclient;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * TOUCH_ZOOM_MODE: a touch presses, drags and releases the left button where it touches the
 * remote screen, a fling pans the view, the trackball moves the pointer, and keys go to the
 * server.
 */
class TouchInputHandler extends GestureDetector.SimpleOnGestureListener implements AbstractInputHandler {
	static final String NAME = "TOUCH_ZOOM_MODE";

	private final VncCanvasActivity activity;
	private final GestureDetector gestures;
	private final Panner panner;
	private final MouseMover mouseMover;

	TouchInputHandler(VncCanvasActivity activity) {
		this.activity = activity;
		Handler handler = new Handler();
		gestures = new GestureDetector(activity, this, handler);
		panner = new Panner(activity, handler);
		mouseMover = new MouseMover(activity, handler);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public CharSequence getHandlerDescription() {
		return activity.getResources().getText(R.string.input_mode_touch_pan_zoom_mouse);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		VncCanvas canvas = activity.vncCanvas;
		float[] remote = canvas.toRemote(event.getX(), event.getY());
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			panner.stop();
		return canvas.processPointerEvent((int) remote[0], (int) remote[1], action, event.getMetaState(),
				action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE, false);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The velocity is in pixels a second and the panner steps every 50 ms; the view moves
		// against the finger's direction.
		panner.start(-velocityX / 20, -velocityY / 20, Panner.DECELERATE);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_MOVE)
			return false;
		mouseMover.start(event.getX() * 10, event.getY() * 10, Panner.DECELERATE);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return activity.vncCanvas.processLocalKeyEvent(keyCode, event, true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return activity.vncCanvas.processLocalKeyEvent(keyCode, event, false);
	}
}
