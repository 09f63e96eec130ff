// Stand-in for the app's bundled copy of the launcher's GL framework: something that takes touch
// events.
package com.jiubang.gl.graphics;

import android.view.MotionEvent;

public interface GLTouchListener {
	boolean onTouchEvent(MotionEvent event);
}
