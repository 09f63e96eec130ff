// Stand-in for the launcher's GL view framework: a drawable for GL views, wrapping an android
// Drawable for its bounds, intrinsic size and padding. Drawing draws nothing beyond the state the
// subclasses keep; clear releases what was made for drawing.
package com.go.gl.graphics;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GLDrawable {
	private final Drawable mDrawable;

	public GLDrawable(Drawable drawable) {
		mDrawable = drawable;
	}

	/** The wrapped android drawable, so what is shown can be identified. */
	public Drawable getDrawable() {
		return mDrawable;
	}

	public int getIntrinsicWidth() {
		return mDrawable.getIntrinsicWidth();
	}

	public int getIntrinsicHeight() {
		return mDrawable.getIntrinsicHeight();
	}

	public void setBounds(int left, int top, int right, int bottom) {
		mDrawable.setBounds(left, top, right, bottom);
	}

	public Rect getBounds() {
		return mDrawable.getBounds();
	}

	public boolean getPadding(Rect padding) {
		return mDrawable.getPadding(padding);
	}

	public void draw(GLCanvas canvas) {
	}

	public void clear() {
	}
}
