// Stand-in for the app's bundled copy of the launcher's GL framework: the texture manager that
// keeps the registered context listeners and tells them when the GL context is (re)created.
package com.jiubang.gl.b;

import java.util.ArrayList;
import java.util.List;

public class bn {
	private static final bn sInstance = new bn();
	private final List<bl> mListeners = new ArrayList<bl>();

	public static bn a() {
		return sInstance;
	}

	public synchronized void a(bl listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void b(bl listener) {
		mListeners.remove(listener);
	}

	/** Called by the host when its GL surface is created: every listener must rebuild. */
	public void onContextCreated() {
		bl[] listeners;
		synchronized (this) {
			listeners = mListeners.toArray(new bl[0]);
		}
		for (bl listener : listeners) {
			listener.c_();
		}
	}
}
