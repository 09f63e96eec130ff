// Stand-in for the app's bundled copy of the launcher's GL framework: the Android view that hosts
// a tree of GL views. It measures and lays out its root to its own size, hands every touch event
// to the root, and tells the texture manager's listeners when it is attached (a fresh GL context).
// Like a GL surface's render loop it draws on its own frame clock rather than in View.onDraw: a
// requested frame runs on the main looper FRAME_MILLIS later, draws the root onto a GLCanvas
// (which draws nothing but notes what was drawn) and then runs the canvas's render queue.
package com.jiubang.gl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jiubang.gl.b.bn;
import com.jiubang.gl.graphics.GLCanvas;

import java.util.List;

public class GLContentView extends View {
	public static final long FRAME_MILLIS = 16;

	private final GLCanvas mCanvas = new GLCanvas();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFrame = this::renderFrame;
	private boolean mFrameScheduled;
	private GLView mRoot;

	public GLContentView(Context context) {
		super(context);
	}

	/** Makes the view the root of the shown tree. */
	public void setRootView(GLView root) {
		if (mRoot != null) {
			if (isAttachedToWindow()) {
				mRoot.dispatchAttached(false);
			}
			mRoot.mContentView = null;
		}
		mRoot = root;
		if (root != null) {
			root.mContentView = this;
			if (isAttachedToWindow()) {
				root.dispatchAttached(true);
				root.onStart();
			}
		}
		requestLayout();
		requestRender();
	}

	/** The root of the shown tree. */
	public GLView getRoot() {
		return mRoot;
	}

	/** What the last frame drew, in order (see GLCanvas.getDrawn). */
	public List<Object> getLastFrame() {
		return mCanvas.getDrawn();
	}

	/** Asks for a frame; safe from any thread. */
	public synchronized void requestRender() {
		if (!mFrameScheduled) {
			mFrameScheduled = true;
			mHandler.postDelayed(mFrame, FRAME_MILLIS);
		}
	}

	private void renderFrame() {
		synchronized (this) {
			mFrameScheduled = false;
		}
		if (mRoot != null && isAttachedToWindow() && getWidth() > 0 && getHeight() > 0) {
			mCanvas.begin(getWidth(), getHeight());
			mRoot.draw(mCanvas);
			mCanvas.flush(SystemClock.uptimeMillis());
		}
	}

	/** The camera in the root's GL space (x right, y up, z toward the viewer). */
	public void getCameraPosition(float[] out) {
		mCanvas.getCameraPosition(out);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		if (mRoot != null) {
			mRoot.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mRoot != null) {
			mRoot.layout(0, 0, right - left, bottom - top);
		}
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRoot != null) {
			mRoot.dispatchTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		bn.a().onContextCreated();
		if (mRoot != null) {
			mRoot.dispatchAttached(true);
			mRoot.onStart();
		}
		requestRender();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mRoot != null) {
			mRoot.dispatchAttached(false);
		}
		super.onDetachedFromWindow();
	}
}
