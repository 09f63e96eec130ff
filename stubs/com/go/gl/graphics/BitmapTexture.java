// Stand-in for the launcher's GL view framework: a texture made from a bitmap. Once loaded it no
// longer needs the bitmap, so resetBitmap may drop it; it cannot load without one.
package com.go.gl.graphics;

import android.graphics.Bitmap;

public class BitmapTexture extends Texture {
	private Bitmap mBitmap;

	public BitmapTexture(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** A texture for the bitmap, or null for a null bitmap. */
	public static BitmapTexture createSharedTexture(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapTexture(bitmap);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void resetBitmap() {
		mBitmap = null;
	}

	@Override
	protected boolean canLoad() {
		return mBitmap != null && !mBitmap.isRecycled();
	}
}
