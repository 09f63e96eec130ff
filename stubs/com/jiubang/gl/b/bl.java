// Stand-in for the app's bundled copy of the launcher's GL framework: the listener told when the
// GL context is lost, so that textures and shader programs rebuild themselves.
package com.jiubang.gl.b;

public interface bl {
	void c_();
}
