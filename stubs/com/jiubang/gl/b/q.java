// Stand-in for the app's bundled copy of the launcher's GL framework: the canvas core. It keeps
// the model matrix with its save stack, the projection and the camera, and a render queue of
// draw callbacks that the host runs after each frame; it draws nothing itself, but notes what a
// frame drew (the drawables and the render callbacks run) so that what is shown can be read.
// GL space: x right, y up, the view spanning x 0..w and y -h..0 on the z = 0 plane. The camera
// looks down -z from above the view's top-left corner, through an off-axis frustum that frames
// exactly the view on that plane.
package com.jiubang.gl.b;

import android.opengl.Matrix;

import com.jiubang.gl.animation.Matrix4;

import java.util.ArrayList;
import java.util.List;

public class q {
	private final List<Matrix4> mStack = new ArrayList<Matrix4>();
	private int mDepth;
	private final float[] mViewProjection = new float[16];
	private float mCameraZ = 1;
	private final List<be> mQueuedCallbacks = new ArrayList<be>();
	private final List<ba> mQueuedInfos = new ArrayList<ba>();
	private final List<Object> mDrawn = new ArrayList<Object>();

	public q() {
		begin(1, 1);
	}

	/** Starts a frame for a view of the given size: identity model matrix, empty queue. */
	public void begin(int width, int height) {
		mCameraZ = Math.max(1, height);
		float near = mCameraZ * 0.1f;
		float[] projection = new float[16];
		Matrix.frustumM(projection, 0, 0, width * 0.1f, -height * 0.1f, 0, near, mCameraZ + 20000);
		float[] view = new float[16];
		Matrix.setIdentityM(view, 0);
		Matrix.translateM(view, 0, 0, 0, -mCameraZ);
		Matrix.multiplyMM(mViewProjection, 0, projection, 0, view, 0);
		mDepth = 0;
		current().setIdentity();
		mQueuedCallbacks.clear();
		mQueuedInfos.clear();
		mDrawn.clear();
	}

	/** Notes something drawn in this frame. */
	public void record(Object drawn) {
		mDrawn.add(drawn);
	}

	/** What was drawn since the frame began, in order. */
	public List<Object> getDrawn() {
		return mDrawn;
	}

	public void getCameraPosition(float[] out) {
		out[0] = 0;
		out[1] = 0;
		out[2] = mCameraZ;
	}

	private Matrix4 current() {
		while (mStack.size() <= mDepth) {
			mStack.add(new Matrix4());
		}
		return mStack.get(mDepth);
	}

	/** Returns the save count to pass to restoreToCount to undo this save. */
	public int save() {
		Matrix4 top = current();
		mDepth++;
		current().set(top);
		return mDepth;
	}

	public void restoreToCount(int count) {
		mDepth = Math.max(0, Math.min(mDepth, count - 1));
	}

	public void translate(float x, float y, float z) {
		current().translate(x, y, z);
	}

	public void rotate(float degrees, float x, float y, float z) {
		current().rotate(degrees, x, y, z);
	}

	/** Fills the render info's g with the current model-view-projection matrix. */
	public void a(ba info) {
		Matrix.multiplyMM(info.g, 0, mViewProjection, 0, current().getValues(), 0);
	}

	/** Fills eye with the camera position in the current model space. */
	public void a(float[] eye) {
		float[] inverse = new float[16];
		float[] camera = { 0, 0, mCameraZ, 1 };
		float[] local = new float[4];
		Matrix.invertM(inverse, 0, current().getValues(), 0);
		Matrix.multiplyMV(local, 0, inverse, 0, camera, 0);
		System.arraycopy(local, 0, eye, 0, 3);
	}

	/** Queues a draw callback; it runs when the host renders the frame. */
	public void a(be callback, ba info) {
		mQueuedCallbacks.add(callback);
		mQueuedInfos.add(info);
	}

	/** Runs the queued draw callbacks in order with the frame time, then empties the queue. */
	public void flush(long time) {
		for (int i = 0; i < mQueuedCallbacks.size(); i++) {
			mQueuedCallbacks.get(i).a(time, mQueuedInfos.get(i));
			mDrawn.add(mQueuedCallbacks.get(i));
		}
		mQueuedCallbacks.clear();
		mQueuedInfos.clear();
	}
}
