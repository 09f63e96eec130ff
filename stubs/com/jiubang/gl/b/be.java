// Stand-in for the app's bundled copy of the launcher's GL framework: a draw callback that the
// canvas's render queue runs with the frame time and its render info.
package com.jiubang.gl.b;

public interface be {
	void a(long time, ba info);
}
