// Stand-in for the launcher's GL view framework: a 4-component float vector.
package com.go.gl.util;

public class Vector4f {
	public float x, y, z, w;

	public Vector4f() {
	}

	public Vector4f(float x, float y, float z, float w) {
		set(x, y, z, w);
	}

	public Vector4f set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		return this;
	}
}
