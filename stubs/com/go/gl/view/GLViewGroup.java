// Stand-in for the launcher's GL view framework: a view that holds children, measures them by their
// layout sizes, draws the visible ones at their frames and sends each touch gesture to the child
// under the down point (or to itself when no child takes it).
package com.go.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.graphics.GLCanvas;

import java.util.ArrayList;

public class GLViewGroup extends GLView {
	private final ArrayList<GLView> mChildren = new ArrayList<GLView>();
	private GLView mTouchTarget;

	public GLViewGroup(Context context) {
		super(context);
	}

	public GLViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addView(GLView child) {
		mChildren.add(child);
		child.mParent = this;
		if (mAttached) {
			child.dispatchAttachedToWindow();
		}
		requestLayout();
		invalidate();
	}

	public void removeView(GLView child) {
		if (mChildren.remove(child)) {
			if (mAttached) {
				child.dispatchDetachedFromWindow();
			}
			child.mParent = null;
			if (mTouchTarget == child) {
				mTouchTarget = null;
			}
			requestLayout();
			invalidate();
		}
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public GLView getChildAt(int index) {
		return index >= 0 && index < mChildren.size() ? mChildren.get(index) : null;
	}

	@Override
	public GLView findViewById(int id) {
		if (id == getId()) {
			return this;
		}
		for (GLView child : mChildren) {
			GLView found = child.findViewById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** match_parent takes the parent's size, wrap_content at most that, a dimension exactly that. */
	static int childSpec(int parentSpec, int size) {
		int mode = View.MeasureSpec.getMode(parentSpec);
		if (size >= 0) {
			return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		}
		if (mode == View.MeasureSpec.UNSPECIFIED) {
			return View.MeasureSpec.makeMeasureSpec(0, mode);
		}
		return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(parentSpec), size == MATCH_PARENT ? mode : View.MeasureSpec.AT_MOST);
	}

	protected void measureChild(GLView child, int widthMeasureSpec, int heightMeasureSpec) {
		child.measure(childSpec(widthMeasureSpec, child.mLayoutWidth), childSpec(heightMeasureSpec, child.mLayoutHeight));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0, h = 0;
		for (GLView child : mChildren) {
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				w = Math.max(w, child.getMeasuredWidth());
				h = Math.max(h, child.getMeasuredHeight());
			}
		}
		setMeasuredDimension(View.resolveSize(w, widthMeasureSpec), View.resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		for (int i = 0; i < mChildren.size(); i++) {
			GLView child = mChildren.get(i);
			if (child.getVisibility() == VISIBLE) {
				int save = canvas.save();
				canvas.translate(child.mLeft, -child.mTop);
				child.draw(canvas);
				canvas.restoreToCount(save);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchTarget = null;
			for (int i = mChildren.size() - 1; i >= 0; i--) {
				GLView child = mChildren.get(i);
				if (child.getVisibility() == VISIBLE && event.getX() >= child.mLeft && event.getX() < child.mRight
						&& event.getY() >= child.mTop && event.getY() < child.mBottom && dispatchToChild(child, event)) {
					mTouchTarget = child;
					return true;
				}
			}
		} else if (mTouchTarget != null) {
			GLView target = mTouchTarget;
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mTouchTarget = null;
			}
			return dispatchToChild(target, event);
		}
		return onTouchEvent(event);
	}

	private boolean dispatchToChild(GLView child, MotionEvent event) {
		MotionEvent local = MotionEvent.obtain(event);
		local.offsetLocation(-child.mLeft, -child.mTop);
		boolean handled = child.dispatchTouchEvent(local);
		local.recycle();
		return handled;
	}

	@Override
	void dispatchAttachedToWindow() {
		super.dispatchAttachedToWindow();
		for (GLView child : mChildren) {
			child.dispatchAttachedToWindow();
		}
	}

	@Override
	void dispatchDetachedFromWindow() {
		for (GLView child : mChildren) {
			child.dispatchDetachedFromWindow();
		}
		super.dispatchDetachedFromWindow();
	}

	@Override
	public void cleanup() {
		for (GLView child : mChildren) {
			child.cleanup();
		}
		super.cleanup();
	}
}
