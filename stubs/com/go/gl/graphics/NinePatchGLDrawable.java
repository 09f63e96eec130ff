// Stand-in for the launcher's GL view framework: a GL drawable for a nine-patch drawable, whose
// padding is the nine-patch's own.
package com.go.gl.graphics;

import android.graphics.drawable.NinePatchDrawable;

public class NinePatchGLDrawable extends GLDrawable {

	public NinePatchGLDrawable(NinePatchDrawable drawable) {
		super(drawable);
	}
}
