// Stand-in for the app's bundled copy of the launcher's GL framework: the Android view that hosts
// a tree of GL views. It measures and lays out its root to its own size, draws it onto a GLCanvas
// (which draws nothing) and then runs the canvas's render queue, hands every touch event to the
// root, and tells the texture manager's listeners when it is attached (a fresh GL context).
package com.jiubang.gl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jiubang.gl.b.bn;
import com.jiubang.gl.graphics.GLCanvas;

public class GLContentView extends View {
	private final GLCanvas mCanvas = new GLCanvas();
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
		invalidate();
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
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCanvas.begin(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mRoot != null) {
			mRoot.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas.begin(getWidth(), getHeight());
		if (mRoot != null) {
			mRoot.draw(mCanvas);
		}
		mCanvas.flush(SystemClock.uptimeMillis());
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
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mRoot != null) {
			mRoot.dispatchAttached(false);
		}
		super.onDetachedFromWindow();
	}
}
