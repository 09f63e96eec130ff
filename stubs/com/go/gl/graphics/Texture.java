// Stand-in for the launcher's GL view framework: a texture. register/unregister add it to and take
// it from TextureManager. It is "loaded" when it is first bound for drawing (a mesh or drawable
// calls bind() in its draw), which tells its loaded listener once; clear, or TextureManager
// invalidating all textures, makes it unloaded again.
package com.go.gl.graphics;

public abstract class Texture {
	private boolean mLoaded;
	private TextureLoadedListener mLoadedListener;

	public void register() {
		TextureManager.getInstance().add(this);
	}

	public void unregister() {
		TextureManager.getInstance().remove(this);
	}

	public void setLoadedListener(TextureLoadedListener listener) {
		mLoadedListener = listener;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/** Loads the texture if it is not loaded and can be; returns whether it is loaded. */
	public boolean bind() {
		if (!mLoaded && canLoad()) {
			mLoaded = true;
			if (mLoadedListener != null) {
				mLoadedListener.onTextureLoaded(this);
			}
		}
		return mLoaded;
	}

	protected abstract boolean canLoad();

	public void clear() {
		mLoaded = false;
	}
}
