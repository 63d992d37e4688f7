/*
 * Input modes expose a name and a description, and each event method returns whether it handled
 * the touch, trackball or key event.
 */
package com.belrofen.sysmanrcclient;

import android.view.KeyEvent;
import android.view.MotionEvent;

interface AbstractInputHandler {
	String getName();
	CharSequence getHandlerDescription();
	boolean onTouchEvent(MotionEvent event);
	boolean onTrackballEvent(MotionEvent event);
	boolean onKeyDown(int keyCode, KeyEvent event);
	boolean onKeyUp(int keyCode, KeyEvent event);
}
