// Stand-in for the app's bundled copy of the launcher's GL framework: a drawable for the GL
// canvas, wrapping an Android drawable (bounds, intrinsic size, padding). Drawing only notes the
// wrapped drawable on the canvas; clear() lets go of it.
package com.jiubang.gl.graphics;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GLDrawable {
	private Drawable mDrawable;

	public GLDrawable(Drawable drawable) {
		mDrawable = drawable;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		if (mDrawable != null) {
			mDrawable.setBounds(left, top, right, bottom);
		}
	}

	public int getIntrinsicWidth() {
		return mDrawable == null ? -1 : mDrawable.getIntrinsicWidth();
	}

	public int getIntrinsicHeight() {
		return mDrawable == null ? -1 : mDrawable.getIntrinsicHeight();
	}

	public boolean getPadding(Rect padding) {
		if (mDrawable == null) {
			padding.setEmpty();
			return false;
		}
		return mDrawable.getPadding(padding);
	}

	public void draw(GLCanvas canvas) {
		if (mDrawable != null) {
			canvas.record(mDrawable);
		}
	}

	public void clear() {
		mDrawable = null;
	}
}
