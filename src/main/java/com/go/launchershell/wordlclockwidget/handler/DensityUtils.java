/*
 * Converts dp to pixels, rounding to nearest: 10 dp at density 1.5 gives (int)15.5 = 15. A null
 * context yields 0.
 */
package com.go.launchershell.wordlclockwidget.handler;

import android.content.Context;

public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		if (context == null) {
			return 0;
		} else {
			final float scale = context.getResources().getDisplayMetrics().density;
			return  (int) (dp * scale + 0.5f);
		}
	}
}
