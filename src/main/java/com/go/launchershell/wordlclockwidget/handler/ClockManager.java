package com.go.launchershell.wordlclockwidget.handler;

import android.content.Context;

import java.util.ArrayList;

/**
 * One per application: the widgets register here so the service can reach all of them.
 */
public class ClockManager {

	private static ClockManager instance;

	private final Context appContext;
	private final ArrayList<ClockEventListener> listeners = new ArrayList<ClockEventListener>();

	private ClockManager(Context appContext) {
		this.appContext = appContext;
	}

	public static synchronized ClockManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new ClockManager(app);
		}
		return instance;
	}

	public synchronized void addListener(ClockEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(ClockEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells every registered widget to reset; the service calls this after upgrading the stored
	 * data. A copy is walked so a listener may unregister meanwhile.
	 */
	public void resetAll() {
		ArrayList<ClockEventListener> copy;
		synchronized (this) {
			copy = new ArrayList<ClockEventListener>(listeners);
		}
		for (ClockEventListener listener : copy) {
			listener.reset();
		}
	}
}
