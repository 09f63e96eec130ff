// Stand-in for the launcher's GL view framework: the android View that shows a GL view tree. It
// measures and lays its root out to its own size, forwards touches to the root, and answers where
// the camera is. Like a GL surface's render loop it draws on its own frame clock rather than in
// View.onDraw: a requested frame runs on the main looper FRAME_MILLIS later, lays the tree out if
// asked, draws the root onto a GLCanvas and then runs the actions posted for after the frame.
package com.go.gl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.graphics.GLCanvas;

import java.util.ArrayList;

public class GLContentView extends View {
	public static final long FRAME_MILLIS = 16;
	/** Vertical field of view of the camera, in degrees. */
	public static final float FOV_DEGREES = 45f;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final GLCanvas mCanvas = new GLCanvas();
	private final ArrayList<Runnable> mAfterFrame = new ArrayList<Runnable>();
	private final Runnable mFrame = this::renderFrame;
	private GLView mRoot;
	private boolean mFrameScheduled;
	private boolean mLayoutRequested = true;

	public GLContentView(Context context) {
		super(context);
	}

	public void setContentView(GLView root) {
		if (mRoot != null) {
			if (isAttachedToWindow()) {
				mRoot.dispatchDetachedFromWindow();
			}
			mRoot.mHost = null;
		}
		mRoot = root;
		root.mHost = this;
		if (isAttachedToWindow()) {
			root.dispatchAttachedToWindow();
		}
		requestLayoutRoot();
		if (getWidth() > 0) {
			layoutRoot();
		}
	}

	/**
	 * The camera sits on the view's centre axis, far enough in front of the z = 0 plane to see the
	 * whole height; GL y points up, so a point (x, y) of the view is (x, -y, 0) in the world.
	 */
	public void getCameraWorldPosition(float[] position) {
		position[0] = getWidth() / 2f;
		position[1] = -getHeight() / 2f;
		position[2] = (float) (getHeight() / 2f / Math.tan(Math.toRadians(FOV_DEGREES / 2)));
	}

	synchronized void requestRender() {
		if (!mFrameScheduled) {
			mFrameScheduled = true;
			mHandler.postDelayed(mFrame, FRAME_MILLIS);
		}
	}

	void requestLayoutRoot() {
		mLayoutRequested = true;
		requestRender();
	}

	void postOnFrameRendered(Runnable action) {
		synchronized (mAfterFrame) {
			mAfterFrame.add(action);
		}
		requestRender();
	}

	private void layoutRoot() {
		mLayoutRequested = false;
		if (mRoot != null) {
			mRoot.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			mRoot.layout(0, 0, getWidth(), getHeight());
		}
	}

	private void renderFrame() {
		synchronized (this) {
			mFrameScheduled = false;
		}
		if (mRoot != null && getWidth() > 0 && getHeight() > 0) {
			if (mLayoutRequested) {
				layoutRoot();
			}
			mCanvas.reset();
			mRoot.draw(mCanvas);
		}
		Runnable[] actions;
		synchronized (mAfterFrame) {
			actions = mAfterFrame.toArray(new Runnable[0]);
			mAfterFrame.clear();
		}
		for (Runnable action : actions) {
			mHandler.post(action);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		requestLayoutRoot();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mLayoutRequested) {
			layoutRoot();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRoot != null) {
			mRoot.dispatchAttachedToWindow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mRoot != null) {
			mRoot.dispatchDetachedFromWindow();
		}
		super.onDetachedFromWindow();
	}

	/** Every touch goes to the root, so the whole gesture reaches the GL tree. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRoot != null) {
			mRoot.dispatchTouchEvent(event);
		}
		return true;
	}
}
