// Stand-in for the app's bundled copy of the launcher's GL framework: a velocity tracker over
// Android's own.
package com.jiubang.gl.touch;

import android.view.MotionEvent;

public class VelocityTracker {
	private android.view.VelocityTracker mTracker = android.view.VelocityTracker.obtain();

	public void addMovement(MotionEvent event) {
		mTracker.addMovement(event);
	}

	public void computeCurrentVelocity(int units, float maxVelocity) {
		mTracker.computeCurrentVelocity(units, maxVelocity);
	}

	public float getXVelocity() {
		return mTracker.getXVelocity();
	}

	public void recycle() {
		mTracker.recycle();
	}
}
