package com.go.launchershell.wordlclockwidget.handler;

/**
 * Implemented by the widgets registered with ClockManager.
 */
public interface ClockEventListener {

	/** Reloads the widget's cities from the stores, as after a data upgrade. */
	void reset();

	void onSettingsChanged();
}
