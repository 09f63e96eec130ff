// Stand-in for the launcher's GL view framework: a GL view showing one GLDrawable over its area.
// Replacing the drawable, or cleanup, clears it unless setIsClearForUpdate(false) says it is shared.
package com.go.gl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;

public class GLImageView extends GLView {
	private GLDrawable mDrawable;
	private boolean mClearForUpdate = true;

	public GLImageView(Context context) {
		super(context);
	}

	public GLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageDrawable(GLDrawable drawable) {
		if (drawable == mDrawable) {
			return;
		}
		if (mDrawable != null && mClearForUpdate) {
			mDrawable.clear();
		}
		mDrawable = drawable;
		invalidate();
	}

	public GLDrawable getDrawable() {
		return mDrawable;
	}

	public void setIsClearForUpdate(boolean clear) {
		mClearForUpdate = clear;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mDrawable != null ? Math.max(0, mDrawable.getIntrinsicWidth()) : 0;
		int h = mDrawable != null ? Math.max(0, mDrawable.getIntrinsicHeight()) : 0;
		setMeasuredDimension(View.resolveSize(w, widthMeasureSpec), View.resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		if (mDrawable != null) {
			mDrawable.setBounds(0, 0, getWidth(), getHeight());
			mDrawable.draw(canvas);
		}
	}

	@Override
	public void cleanup() {
		if (mDrawable != null && mClearForUpdate) {
			mDrawable.clear();
		}
		super.cleanup();
	}
}
