// Stand-in for the app's bundled copy of the launcher's GL framework: a GL drawable over a
// nine-patch.
package com.jiubang.gl.graphics;

import android.graphics.drawable.NinePatchDrawable;

public class NinePatchGLDrawable2 extends GLDrawable2 {
	public NinePatchGLDrawable2(NinePatchDrawable drawable) {
		super(drawable);
	}
}
