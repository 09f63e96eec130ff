/*
 * Background start-up begun by the CityClockManager constructor. It loads preferences, computes
 * the device offset and times, sets active so event handlers start acting, then posts InitDoneTask
 * to the UI thread.
 */
package com.go.launchershell.wordlclockwidget.handler;

class InitTask implements Runnable {

	final CityClockManager owner;

	InitTask(CityClockManager owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.loadPreferences();
		this.owner.updateTimeZoneOffset();
		this.owner.active = true;

		if (this.owner.host != null)
			this.owner.host.runOnUiThread(new InitDoneTask(this));
	}
}
