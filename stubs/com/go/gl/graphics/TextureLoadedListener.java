// Stand-in for the launcher's GL view framework: told when a texture has been loaded (first bound
// for drawing).
package com.go.gl.graphics;

public interface TextureLoadedListener {
	void onTextureLoaded(Texture texture);
}
