// Stand-in for the launcher's GL view framework: a velocity tracker, android's VelocityTracker.
package com.go.gl.scroller;

import android.view.MotionEvent;
import android.view.VelocityTracker;

public class FastVelocityTracker {
	private final VelocityTracker mTracker = VelocityTracker.obtain();

	public void addMovement(MotionEvent event) {
		mTracker.addMovement(event);
	}

	/** units: 1 for pixels per millisecond, 1000 for pixels per second. */
	public void computeCurrentVelocity(int units, float maxVelocity) {
		mTracker.computeCurrentVelocity(units, maxVelocity);
	}

	public float getXVelocity() {
		return mTracker.getXVelocity();
	}

	public float getYVelocity() {
		return mTracker.getYVelocity();
	}
}
