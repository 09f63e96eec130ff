// Stand-in for the app's bundled copy of the launcher's GL framework: the click listener of GL
// views.
package com.jiubang.gl.view;

public interface GLOnClickHandler {
	void onClick(GLView view);
}
