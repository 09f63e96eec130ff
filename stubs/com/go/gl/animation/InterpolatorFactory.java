// Stand-in for the launcher's GL view framework: interpolators by id. The one id the widgets pass,
// EASE_IN_OUT (8, with params {tension, extraTension}), is android's AnticipateOvershootInterpolator:
// it starts slowly, ends softly (a small tension barely pulls back or overshoots) and gives exactly
// 1 at 1. Other ids give a linear interpolator. The easing argument is not used.
package com.go.gl.animation;

import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class InterpolatorFactory {
	public static final int EASE_IN_OUT = 8;

	public static Interpolator getInterpolator(int id, int easing, float[] params) {
		if (id == EASE_IN_OUT) {
			return new AnticipateOvershootInterpolator(params[0], params[1]);
		}
		return new LinearInterpolator();
	}
}
