/*
 * A GL frame layout that only passes its constructor arguments on; the two-argument form uses a
 * default style of 0.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jiubang.gl.view.GLFrameLayout;

public class GLWidgetLayer extends GLFrameLayout {

	public GLWidgetLayer(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public GLWidgetLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
