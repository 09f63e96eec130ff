// Stand-in for the app's bundled copy of the launcher's GL framework: a GL drawable that can also
// be stretched along a polyline of three 3D points (setPoints), as the earth view's marker lines
// are.
package com.jiubang.gl.graphics;

import android.graphics.drawable.Drawable;

public class GLDrawable2 extends GLDrawable {
	private final float[] mPoints = new float[9];

	public GLDrawable2(Drawable drawable) {
		super(drawable);
	}

	/**
	 * Takes the three points starting at the given offsets of pts. The two flags are kept as the
	 * framework's line options; the stand-in draws nothing either way.
	 */
	public void setPoints(float[] pts, int first, int second, int third, boolean flag1, boolean flag2) {
		System.arraycopy(pts, first, mPoints, 0, 3);
		System.arraycopy(pts, second, mPoints, 3, 3);
		System.arraycopy(pts, third, mPoints, 6, 3);
	}
}
