/*
 * Posted to the UI thread by updateTimeZoneOffset once times are recomputed; it calls the host's
 * onTimeTick.
 */
package com.go.launchershell.wordlclockwidget.handler;

class TimeZoneUpdateTask implements Runnable {
	final CityClockManager owner;

	TimeZoneUpdateTask(CityClockManager owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.host.onTimeTick();
	}
}
