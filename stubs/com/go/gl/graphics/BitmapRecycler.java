// Stand-in for the launcher's GL view framework: recycles bitmaps later on the main looper, once the
// code that handed them over is done with them.
package com.go.gl.graphics;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class BitmapRecycler {

	public static void recycleBitmapDeferred(final Bitmap bitmap) {
		if (bitmap != null) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			});
		}
	}
}
