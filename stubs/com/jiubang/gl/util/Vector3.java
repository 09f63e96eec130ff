// Stand-in for the app's bundled copy of the launcher's GL framework: a 3D point or vector.
package com.jiubang.gl.util;

import android.opengl.Matrix;

import com.jiubang.gl.animation.Matrix4;

public class Vector3 {
	public float x;
	public float y;
	public float z;

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void add(float dx, float dy, float dz) {
		x += dx;
		y += dy;
		z += dz;
	}

	/**
	 * Maps this world point into the local frame that the matrix places (out = m⁻¹ · this), the
	 * form a pick ray takes before it is tested against an object's own bounds.
	 */
	public void transform(Matrix4 m, Vector3 out) {
		float[] i = new float[16];
		if (!Matrix.invertM(i, 0, m.getValues(), 0)) {
			out.set(x, y, z);
			return;
		}
		out.set(i[0] * x + i[4] * y + i[8] * z + i[12], i[1] * x + i[5] * y + i[9] * z + i[13],
				i[2] * x + i[6] * y + i[10] * z + i[14]);
	}

	/** Copies x, y, z into as many of the array's slots as it has (at most three). */
	public void copyTo(float[] dst) {
		float[] v = { x, y, z };
		System.arraycopy(v, 0, dst, 0, Math.min(3, dst.length));
	}
}
