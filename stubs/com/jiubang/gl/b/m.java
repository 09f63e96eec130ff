// Stand-in for the app's bundled copy of the launcher's GL framework: the GL error check helper.
package com.jiubang.gl.b;

import android.opengl.GLES20;
import android.util.Log;

public class m {
	public static void a(String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e("GL", op + ": glError " + error);
		}
	}
}
