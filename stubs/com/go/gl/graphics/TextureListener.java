// Stand-in for the launcher's GL view framework: told when every texture has been lost and must be
// loaded again.
package com.go.gl.graphics;

public interface TextureListener {
	void onTextureInvalidate();
}
