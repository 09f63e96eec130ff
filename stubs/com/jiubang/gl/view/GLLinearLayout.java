// Stand-in for the app's bundled copy of the launcher's GL framework: a group that lines its
// children up in a row or column. Children keep their layout sizes; those with a weight share
// what space the others leave. The gravity's centre flags centre the line and the children
// across it.
package com.jiubang.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class GLLinearLayout extends GLViewGroup {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation = HORIZONTAL;
	private int mGravity = Gravity.LEFT | Gravity.TOP;

	public GLLinearLayout(Context context) {
		super(context);
	}

	public GLLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		requestLayout();
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		boolean vertical = mOrientation == VERTICAL;
		int mainSpec = vertical ? heightSpec : widthSpec;
		int crossSpec = vertical ? widthSpec : heightSpec;
		int used = 0;
		int cross = 0;
		float weightSum = 0;
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			weightSum += child.mLayoutWeight;
			int mainSize = vertical ? child.mLayoutHeight : child.mLayoutWidth;
			if (child.mLayoutWeight > 0 && mainSize == 0) {
				continue; // takes only its share of the space left, measured below
			}
			int childMain = getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(
					Math.max(0, View.MeasureSpec.getSize(mainSpec) - used), View.MeasureSpec.getMode(mainSpec)), mainSize);
			measureChild(child, childMain, crossSpec, vertical);
			used += vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
			cross = Math.max(cross, vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
		}
		int remaining = View.MeasureSpec.getMode(mainSpec) == View.MeasureSpec.UNSPECIFIED ? 0
				: Math.max(0, View.MeasureSpec.getSize(mainSpec) - used);
		if (weightSum > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				GLView child = getChildAt(i);
				if (child.getVisibility() == View.GONE || child.mLayoutWeight <= 0) {
					continue;
				}
				int mainSize = vertical ? child.mLayoutHeight : child.mLayoutWidth;
				int current = mainSize == 0 ? 0 : vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
				int share = (int) (remaining * child.mLayoutWeight / weightSum);
				measureChild(child, View.MeasureSpec.makeMeasureSpec(current + share, View.MeasureSpec.EXACTLY),
						crossSpec, vertical);
				used += share;
				cross = Math.max(cross, vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
			}
		}
		int main = resolveSize(used, mainSpec);
		int crossSize = resolveSize(cross, crossSpec);
		setMeasuredDimension(vertical ? crossSize : main, vertical ? main : crossSize);
	}

	private static void measureChild(GLView child, int mainSpec, int crossSpec, boolean vertical) {
		int childCross = getChildMeasureSpec(crossSpec, vertical ? child.mLayoutWidth : child.mLayoutHeight);
		if (vertical) {
			child.measure(childCross, mainSpec);
		} else {
			child.measure(mainSpec, childCross);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		boolean vertical = mOrientation == VERTICAL;
		int mainSize = vertical ? bottom - top : right - left;
		int crossSize = vertical ? right - left : bottom - top;
		boolean centreMain = vertical ? (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL
				: (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
		boolean centreCross = vertical ? (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL
				: (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				total += vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
			}
		}
		int position = centreMain ? (mainSize - total) / 2 : 0;
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int offset = centreCross ? (crossSize - (vertical ? w : h)) / 2 : 0;
			if (vertical) {
				child.layout(offset, position, offset + w, position + h);
				position += h;
			} else {
				child.layout(position, offset, position + w, offset + h);
				position += w;
			}
		}
	}
}
