// Stand-in for the launcher's GL view framework: a group that lays its children out one after
// another in a row (HORIZONTAL) or a column (VERTICAL) by their measured sizes. Weighted children
// share the space the others leave; a centre gravity on the main axis centres the run.
package com.go.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class GLLinearLayout extends GLViewGroup {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation = HORIZONTAL;
	private int mGravity = Gravity.START | Gravity.TOP;

	public GLLinearLayout(Context context) {
		super(context);
	}

	public GLLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		requestLayout();
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final boolean vertical = mOrientation == VERTICAL;
		int total = 0, cross = 0;
		float weights = 0;
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (child.mLayoutWeight > 0) {
				weights += child.mLayoutWeight;
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			total += vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
			cross = Math.max(cross, vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
		}
		final int free = Math.max(0, View.MeasureSpec.getSize(vertical ? heightMeasureSpec : widthMeasureSpec) - total);
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() == GONE || child.mLayoutWeight <= 0) {
				continue;
			}
			int share = View.MeasureSpec.makeMeasureSpec((int) (free * child.mLayoutWeight / weights), View.MeasureSpec.EXACTLY);
			if (vertical) {
				child.measure(childSpec(widthMeasureSpec, child.mLayoutWidth), share);
			} else {
				child.measure(share, childSpec(heightMeasureSpec, child.mLayoutHeight));
			}
			total += vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
			cross = Math.max(cross, vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
		}
		setMeasuredDimension(View.resolveSize(vertical ? cross : total, widthMeasureSpec),
				View.resolveSize(vertical ? total : cross, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final boolean vertical = mOrientation == VERTICAL;
		final int width = right - left, height = bottom - top;
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				total += vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
			}
		}
		int centre = vertical ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL;
		int pos = (mGravity & centre) == centre ? ((vertical ? height : width) - total) / 2 : 0;
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (vertical) {
				child.layout(0, pos, child.mLayoutWidth == MATCH_PARENT ? width : w, pos + h);
				pos += h;
			} else {
				child.layout(pos, 0, pos + w, child.mLayoutHeight == MATCH_PARENT ? height : h);
				pos += w;
			}
		}
	}
}
