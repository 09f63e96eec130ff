// Stand-in for the launcher's GL view framework: a 3D transformation, a 4x4 matrix (column-major,
// android.opengl.Matrix layout) that starts as the identity. The widgets only create these.
package com.go.gl.animation;

import android.opengl.Matrix;

public class Transformation3D {
	private final float[] mMatrix = new float[16];

	public Transformation3D() {
		Matrix.setIdentityM(mMatrix, 0);
	}

	public float[] getMatrix() {
		return mMatrix;
	}
}
