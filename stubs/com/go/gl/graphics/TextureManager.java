// Stand-in for the launcher's GL view framework: keeps the registered textures and the texture
// listeners. invalidateAllTextures (what losing the GL context does) unloads every registered
// texture and tells the listeners.
package com.go.gl.graphics;

import java.util.ArrayList;
import java.util.HashSet;

public class TextureManager {
	private static TextureManager sInstance;

	private final HashSet<Texture> mTextures = new HashSet<Texture>();
	private final ArrayList<TextureListener> mListeners = new ArrayList<TextureListener>();

	public static synchronized TextureManager getInstance() {
		if (sInstance == null) {
			sInstance = new TextureManager();
		}
		return sInstance;
	}

	synchronized void add(Texture texture) {
		mTextures.add(texture);
	}

	synchronized void remove(Texture texture) {
		mTextures.remove(texture);
	}

	public synchronized void registerTextureListener(TextureListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void unRegisterTextureListener(TextureListener listener) {
		mListeners.remove(listener);
	}

	public void invalidateAllTextures() {
		TextureListener[] listeners;
		synchronized (this) {
			for (Texture texture : mTextures) {
				texture.clear();
			}
			listeners = mListeners.toArray(new TextureListener[0]);
		}
		for (TextureListener listener : listeners) {
			listener.onTextureInvalidate();
		}
	}
}
