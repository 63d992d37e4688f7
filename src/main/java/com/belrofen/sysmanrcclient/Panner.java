package com.belrofen.sysmanrcclient;

import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Pans the remote screen at a velocity, in steps of 50 ms, while the updater keeps the velocity
 * going; MouseMover moves the pointer with the same loop.
 */
class Panner implements Runnable {
	/**
	 * Changes the velocity after each step; false ends the motion.
	 */
	interface VelocityUpdater {
		boolean updateVelocity(PointF velocity, long interval);
	}

	/**
	 * Slows down to a fifth of the speed every 350 ms and ends below one pixel a step.
	 */
	static final VelocityUpdater DECELERATE = new VelocityUpdater() {
		@Override
		public boolean updateVelocity(PointF velocity, long interval) {
			float factor = (float) Math.pow(0.8, interval / 50.0);
			velocity.x *= factor;
			velocity.y *= factor;
			return Math.abs(velocity.x) > 1 || Math.abs(velocity.y) > 1;
		}
	};

	VncCanvasActivity activity;
	Handler handler;
	PointF velocity = new PointF();
	long lastSent;
	VelocityUpdater updater;

	Panner(VncCanvasActivity act, Handler hand) {
		activity = act;
		handler = hand;
	}

	/**
	 * Starts moving at xv, yv pixels a step, replacing any motion under way.
	 */
	void start(float xv, float yv, VelocityUpdater updater) {
		stop();
		this.updater = updater;
		velocity.set(xv, yv);
		lastSent = SystemClock.uptimeMillis();
		handler.postDelayed(this, 50);
	}

	void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		long now = SystemClock.uptimeMillis();
		long diff = now - lastSent;
		lastSent = now;
		double realMoveFraction = diff / 50.0;
		if (activity.vncCanvas.pan((int) (velocity.x * realMoveFraction), (int) (velocity.y * realMoveFraction))
				&& updater.updateVelocity(velocity, diff))
			handler.postDelayed(this, 50);
		else
			stop();
	}
}
