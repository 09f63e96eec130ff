// Stand-in for the app's bundled copy of the launcher's GL framework: interpolators by id. Only
// the ids the app passes are known: 7 eases out (spin and snap), 8 eases in and out (tilt back).
package com.jiubang.gl.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class InterpolatorFactory {
	private static final Interpolator EASE_OUT = new DecelerateInterpolator(1.5f);
	private static final Interpolator EASE_IN_OUT = new AccelerateDecelerateInterpolator();
	private static final Interpolator LINEAR = new LinearInterpolator();

	public static Interpolator getInterpolator(int id) {
		switch (id) {
		case 7:
			return EASE_OUT;
		case 8:
			return EASE_IN_OUT;
		default:
			return LINEAR;
		}
	}
}
