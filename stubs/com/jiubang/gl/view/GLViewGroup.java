// Stand-in for the app's bundled copy of the launcher's GL framework: a GL view with children.
// Children stack at the top-left like a frame; draws and touches go to the children, a touch
// gesture to the topmost visible child whose frame holds its down point (offset into its frame),
// else to the group's own onTouchEvent.
package com.jiubang.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jiubang.gl.graphics.GLCanvas;

import java.util.ArrayList;
import java.util.List;

public class GLViewGroup extends GLView {
	private final List<GLView> mChildren = new ArrayList<GLView>();
	private GLView mTouchTarget;

	public GLViewGroup(Context context) {
		super(context);
	}

	public GLViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addView(GLView child) {
		if (child.mParent != null) {
			throw new IllegalStateException("The view already has a parent");
		}
		child.mParent = this;
		mChildren.add(child);
		requestLayout();
		invalidate();
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public GLView getChildAt(int index) {
		return mChildren.get(index);
	}

	@Override
	public GLView findViewById(int id) {
		GLView found = super.findViewById(id);
		for (int i = 0; found == null && i < mChildren.size(); i++) {
			found = mChildren.get(i).findViewById(id);
		}
		return found;
	}

	/** The spec a child of the given layout size gets within the parent's spec. */
	protected static int getChildMeasureSpec(int spec, int childSize) {
		return ViewGroup.getChildMeasureSpec(spec, 0, childSize);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = 0;
		int height = 0;
		for (GLView child : mChildren) {
			if (child.getVisibility() != View.GONE) {
				child.measure(getChildMeasureSpec(widthSpec, child.mLayoutWidth),
						getChildMeasureSpec(heightSpec, child.mLayoutHeight));
				width = Math.max(width, child.getMeasuredWidth());
				height = Math.max(height, child.getMeasuredHeight());
			}
		}
		setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (GLView child : mChildren) {
			if (child.getVisibility() != View.GONE) {
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	/** Draws each child at its frame (GL y points up, so a child lower down is at -top). */
	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		for (GLView child : mChildren) {
			int save = canvas.save();
			canvas.translate(child.mLeft, -child.mTop, 0);
			child.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTouchTarget = null;
			for (int i = mChildren.size() - 1; i >= 0; i--) {
				GLView child = mChildren.get(i);
				if (child.getVisibility() == View.VISIBLE && event.getX() >= child.mLeft
						&& event.getX() < child.mRight && event.getY() >= child.mTop
						&& event.getY() < child.mBottom && dispatchToChild(child, event)) {
					mTouchTarget = child;
					return true;
				}
			}
		} else if (mTouchTarget != null) {
			GLView target = mTouchTarget;
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mTouchTarget = null;
			}
			return dispatchToChild(target, event);
		}
		return onTouchEvent(event);
	}

	private static boolean dispatchToChild(GLView child, MotionEvent event) {
		MotionEvent local = MotionEvent.obtain(event);
		local.offsetLocation(-child.mLeft, -child.mTop);
		boolean handled = child.dispatchTouchEvent(local);
		local.recycle();
		return handled;
	}

	@Override
	void dispatchAttached(boolean attached) {
		super.dispatchAttached(attached);
		for (GLView child : mChildren) {
			child.dispatchAttached(attached);
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		for (GLView child : mChildren) {
			child.cleanup();
		}
	}
}
