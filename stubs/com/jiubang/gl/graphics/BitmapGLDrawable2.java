// Stand-in for the app's bundled copy of the launcher's GL framework: a GL drawable over a bitmap.
package com.jiubang.gl.graphics;

import android.graphics.drawable.BitmapDrawable;

public class BitmapGLDrawable2 extends GLDrawable2 {
	public BitmapGLDrawable2(BitmapDrawable drawable) {
		super(drawable);
	}
}
