// Stand-in for the app's bundled copy of the launcher's GL framework: render info queued with a
// draw callback; e is the shader program to use, g the model-view-projection matrix.
package com.jiubang.gl.b;

public class ba {
	public at e;
	public final float[] g = new float[16];

	public static ba a() {
		return new ba();
	}
}
