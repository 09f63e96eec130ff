// Stand-in for the app's bundled copy of the launcher's GL framework: a 4x4 transform in OpenGL's
// column-major layout; each operation multiplies on the right, as GL's matrix calls do.
package com.jiubang.gl.animation;

import android.opengl.Matrix;

public class Matrix4 {
	private final float[] mValues = new float[16];
	private final float[] mTemp = new float[32];

	public Matrix4() {
		setIdentity();
	}

	/** The live column-major values. */
	public float[] getValues() {
		return mValues;
	}

	public void set(Matrix4 other) {
		System.arraycopy(other.mValues, 0, mValues, 0, 16);
	}

	public void setIdentity() {
		Matrix.setIdentityM(mValues, 0);
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(mValues, 0, x, y, z);
	}

	public void setRotate(float degrees, float x, float y, float z) {
		Matrix.setRotateM(mValues, 0, degrees, x, y, z);
	}

	public void rotate(float degrees, float x, float y, float z) {
		Matrix.setRotateM(mTemp, 16, degrees, x, y, z);
		multiply(mTemp, 16);
	}

	public void multiply(Matrix4 other) {
		multiply(other.mValues, 0);
	}

	private void multiply(float[] other, int offset) {
		Matrix.multiplyMM(mTemp, 0, mValues, 0, other, offset);
		System.arraycopy(mTemp, 0, mValues, 0, 16);
	}

	/** Transforms count points of three floats each: dst = this * (x, y, z, 1). */
	public void transformPoints(float[] src, int srcOffset, float[] dst, int dstOffset, int count) {
		float[] v = mValues;
		for (int i = 0; i < count; i++) {
			int s = srcOffset + i * 3;
			int d = dstOffset + i * 3;
			float x = src[s], y = src[s + 1], z = src[s + 2];
			dst[d] = v[0] * x + v[4] * y + v[8] * z + v[12];
			dst[d + 1] = v[1] * x + v[5] * y + v[9] * z + v[13];
			dst[d + 2] = v[2] * x + v[6] * y + v[10] * z + v[14];
		}
	}
}
