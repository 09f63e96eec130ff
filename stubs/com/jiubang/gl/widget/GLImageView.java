// Stand-in for the app's bundled copy of the launcher's GL framework: a GL view showing one
// drawable, sized to it; it keeps the drawable so what it shows can be read.
package com.jiubang.gl.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jiubang.gl.graphics.GLCanvas;
import com.jiubang.gl.graphics.GLDrawable;
import com.jiubang.gl.view.GLView;

public class GLImageView extends GLView {
	private GLDrawable mDrawable;

	public GLImageView(Context context) {
		super(context);
	}

	public GLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageDrawable(GLDrawable drawable) {
		mDrawable = drawable;
		requestLayout();
		invalidate();
	}

	public GLDrawable getDrawable() {
		return mDrawable;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(resolveSize(mDrawable == null ? 0 : mDrawable.getIntrinsicWidth(), widthSpec),
				resolveSize(mDrawable == null ? 0 : mDrawable.getIntrinsicHeight(), heightSpec));
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		if (mDrawable != null) {
			mDrawable.setBounds(0, 0, mWidth, mHeight);
			mDrawable.draw(canvas);
		}
	}
}
