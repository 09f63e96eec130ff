// Stand-in for the app's bundled copy of the launcher's GL framework: a bitmap texture. It keeps
// its bitmap and GL state; b() binds it, uploading it first when needed, and tells whether it
// can be drawn. The GL calls are plain (no-ops under Robolectric).
package com.jiubang.gl.b;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class bj implements bl {
	private Bitmap mBitmap;
	private int mTextureId;
	private boolean mLoaded;

	protected bj(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** Binds the texture, uploading its bitmap first if needed; false if there's nothing to bind. */
	public boolean b() {
		if (!mLoaded) {
			if (mBitmap == null || mBitmap.isRecycled()) {
				return false;
			}
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			mTextureId = ids[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			mLoaded = true;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		return true;
	}

	/** The GL context was lost: the texture is uploaded again on next bind. */
	@Override
	public void c_() {
		mLoaded = false;
		mTextureId = 0;
	}

	/** Frees the GL texture; the bitmap stays, so a later bind uploads it again. */
	public void j() {
		if (mLoaded) {
			GLES20.glDeleteTextures(1, new int[] { mTextureId }, 0);
		}
		c_();
	}

	/** Drops the bitmap: the texture can't be bound any more. */
	public void f() {
		mBitmap = null;
	}
}
