// Stand-in for the app's bundled copy of the launcher's GL framework: a group that stacks its
// children at its top-left (the group's own measure and layout).
package com.jiubang.gl.view;

import android.content.Context;
import android.util.AttributeSet;

public class GLFrameLayout extends GLViewGroup {
	public GLFrameLayout(Context context) {
		super(context);
	}

	public GLFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}
}
