package com.go.launchershell.wordlclockwidget.activity;

import android.app.Application;
import android.content.IntentFilter;

/**
 * Listens for as long as the app runs for a removed widget, so that its stored data is cleared.
 */
public class GLWidgetApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The action begins with a space, as CityClockManager.requestRemoveWidget sends it.
		registerReceiver(new WidgetRemovedReceiver(this),
				new IntentFilter(" com.go.launchershell.wordlclockwidget.REMOVE.WIDGET"));
	}
}
