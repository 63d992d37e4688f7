/*
 * Repeating task that moves the remote pointer by its velocity, scaled by elapsed time, and
 * reposts itself every 50 ms until the pointer event fails or the updater stops it.
 */
package com.belrofen.sysmanrcclient;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

class MouseMover extends Panner
{
	public MouseMover(VncCanvasActivity act, Handler hand)
	{
		super(act, hand);
	}

	@Override
	public void run()
	{
		long now = SystemClock.uptimeMillis();
		long diff = now-lastSent;
		lastSent += diff;

		// A 50 ms gap gives 1.0, moving by velocity once; a 100 ms gap gives 2.0, moving twice as
		// far.
		double realMoveFraction = diff/50.0;
		VncCanvas canvas = activity.vncCanvas;
		if (canvas.processPointerEvent((int)(canvas.mouseX+velocity.x*realMoveFraction),
				(int)(canvas.mouseY+velocity.y*realMoveFraction), MotionEvent.ACTION_MOVE, 0, false, false))
		{
			if (updater.updateVelocity(velocity, diff))
				handler.postDelayed(this, 50l);
			else
				stop();
		}
		else
			stop();
	}

}
