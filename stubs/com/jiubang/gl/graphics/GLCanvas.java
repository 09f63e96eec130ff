// Stand-in for the app's bundled copy of the launcher's GL framework: the canvas views draw on.
// Besides the matrix state of its core it keeps the alpha and the depth and cull-face switches;
// it draws nothing.
package com.jiubang.gl.graphics;

import com.jiubang.gl.b.q;

public class GLCanvas extends q {
	private int mAlpha;
	private boolean mDepthTest;
	private boolean mDepthMask;
	private boolean mCullFace;

	@Override
	public void begin(int width, int height) {
		super.begin(width, height);
		mAlpha = 255;
		mDepthTest = false;
		mDepthMask = true;
		mCullFace = false;
	}

	public int getAlpha() {
		return mAlpha;
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
	}

	public boolean isDepthTestEnabled() {
		return mDepthTest;
	}

	public void setDepthTestEnabled(boolean enabled) {
		mDepthTest = enabled;
	}

	public void setDepthMaskEnabled(boolean enabled) {
		mDepthMask = enabled;
	}

	public void setCullFaceEnabled(boolean enabled) {
		mCullFace = enabled;
	}
}
