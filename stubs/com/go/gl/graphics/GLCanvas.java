// Stand-in for the launcher's GL view framework: the canvas GL views draw on. The renderer is not
// rebuilt, so it draws nothing; it keeps the state callers set and read: a model matrix (computed
// with android.opengl.Matrix) with alpha and clip saved and restored alongside it, and the depth
// test, depth mask and face culling flags, which save/restore leave alone.
package com.go.gl.graphics;

import android.graphics.RectF;
import android.opengl.Matrix;

import java.util.ArrayList;

public class GLCanvas {
	private static class State {
		final float[] matrix = new float[16];
		final RectF clip = new RectF();
		int alpha;
	}

	private final ArrayList<State> mStack = new ArrayList<State>();
	private final float[] mMatrix = new float[16];
	private final RectF mClip = new RectF();
	private int mAlpha = 255;
	private boolean mDepthEnabled;
	private boolean mDepthMask = true;
	private boolean mCullFaceEnabled;

	public GLCanvas() {
		reset();
	}

	/** Back to the start of a frame: identity matrix, opaque, no clip and nothing saved. */
	public void reset() {
		mStack.clear();
		Matrix.setIdentityM(mMatrix, 0);
		mClip.set(-Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		mAlpha = 255;
	}

	/** Returns the save count before this save, for restoreToCount. */
	public int save() {
		int count = getSaveCount();
		State state = new State();
		System.arraycopy(mMatrix, 0, state.matrix, 0, 16);
		state.clip.set(mClip);
		state.alpha = mAlpha;
		mStack.add(state);
		return count;
	}

	public int getSaveCount() {
		return mStack.size() + 1;
	}

	public void restore() {
		if (mStack.isEmpty()) {
			throw new IllegalStateException("Underflow in restore");
		}
		State state = mStack.remove(mStack.size() - 1);
		System.arraycopy(state.matrix, 0, mMatrix, 0, 16);
		mClip.set(state.clip);
		mAlpha = state.alpha;
	}

	public void restoreToCount(int count) {
		if (count < 1) {
			throw new IllegalArgumentException("Underflow in restoreToCount");
		}
		while (getSaveCount() > count) {
			restore();
		}
	}

	/** The current model matrix (column-major, live). */
	public float[] getMatrix() {
		return mMatrix;
	}

	public void translate(float x, float y) {
		translate(x, y, 0);
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(mMatrix, 0, x, y, z);
	}

	public void scale(float x, float y, float z) {
		Matrix.scaleM(mMatrix, 0, x, y, z);
	}

	/** Rotates about the z axis. */
	public void rotate(float degrees) {
		rotateAxisAngle(degrees, 0, 0, 1);
	}

	public void rotateAxisAngle(float degrees, float x, float y, float z) {
		Matrix.rotateM(mMatrix, 0, degrees, x, y, z);
	}

	/** Keeps the rectangle, in the coordinates of the call, as the clip. */
	public void clipRect(float left, float top, float right, float bottom) {
		mClip.set(left, top, right, bottom);
	}

	public RectF getClipRect() {
		return new RectF(mClip);
	}

	public int getAlpha() {
		return mAlpha;
	}

	/** 0 (transparent) to 255 (opaque). */
	public void setAlpha(int alpha) {
		mAlpha = alpha;
	}

	public boolean isDepthEnabled() {
		return mDepthEnabled;
	}

	public void setDepthEnable(boolean enable) {
		mDepthEnabled = enable;
	}

	public boolean isDepthMask() {
		return mDepthMask;
	}

	public void setDepthMask(boolean mask) {
		mDepthMask = mask;
	}

	public boolean isCullFaceEnabled() {
		return mCullFaceEnabled;
	}

	public void setCullFaceEnabled(boolean enable) {
		mCullFaceEnabled = enable;
	}

	/** Clears the chosen buffers; with nothing drawn there is nothing to clear. */
	public void clearBuffer(boolean color, boolean depth, boolean stencil) {
	}
}
