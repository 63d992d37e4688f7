package com.belrofen.sysmanrcclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

/**
 * The remote screen of the connection in the CONNECTION extra. Touch, trackball and keys go to the
 * input handler that the connection's input mode names.
 */
public class VncCanvasActivity extends Activity {
	VncCanvas vncCanvas;
	private AbstractInputHandler inputHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectionBean connection = new ConnectionBean();
		connection.Gen_populate(getIntent().getParcelableExtra(VncConstants.CONNECTION));
		setContentView(R.layout.canvas);
		vncCanvas = findViewById(R.id.vnc_canvas);
		AbstractInputHandler[] handlers = { new TouchInputHandler(this) };
		inputHandler = handlers[0];
		for (AbstractInputHandler handler : handlers)
			if (handler.getName().equals(connection.getInputMode()))
				inputHandler = handler;
		vncCanvas.initializeVncCanvas(this, connection);
	}

	/**
	 * Shows why the connection failed or ended, and leaves the screen.
	 */
	void onConnectionFailed(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected void onDestroy() {
		vncCanvas.closeConnection();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is in window coordinates; the handler wants the canvas's.
		int[] location = new int[2];
		vncCanvas.getLocationInWindow(location);
		event.offsetLocation(-location[0], -location[1]);
		return inputHandler.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return inputHandler.onTrackballEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return inputHandler.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return inputHandler.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}
}
