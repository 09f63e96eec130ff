// Stand-in for the app's bundled copy of the launcher's GL framework: a texture made from a
// bitmap, which can register with the texture manager to hear of GL context loss.
package com.jiubang.gl.b;

import android.graphics.Bitmap;

public class h extends bj {
	private h(Bitmap bitmap) {
		super(bitmap);
	}

	public static h a(Bitmap bitmap) {
		return new h(bitmap);
	}

	/** Registers with the texture manager. */
	public void m() {
		bn.a().a(this);
	}

	/** Unregisters from the texture manager. */
	public void n() {
		bn.a().b(this);
	}
}
