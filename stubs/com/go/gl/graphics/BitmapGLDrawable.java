// Stand-in for the launcher's GL view framework: a GL drawable for a bitmap drawable. Its bitmap
// becomes a texture, loaded when first drawn and released by clear.
package com.go.gl.graphics;

import android.graphics.drawable.BitmapDrawable;

public class BitmapGLDrawable extends GLDrawable {
	private final BitmapTexture mTexture;

	public BitmapGLDrawable(BitmapDrawable drawable) {
		super(drawable);
		mTexture = new BitmapTexture(drawable.getBitmap());
	}

	@Override
	public void draw(GLCanvas canvas) {
		mTexture.bind();
	}

	@Override
	public void clear() {
		mTexture.clear();
	}
}
