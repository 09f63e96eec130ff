/*
 * UI-thread step after TimeFormatTask; it asks the host through onRefreshRequested to redraw after
 * a 12/24-hour change.
 */
package com.go.launchershell.wordlclockwidget.handler;

class TimeFormatDoneTask implements Runnable {

	final TimeFormatTask observerTask;

	TimeFormatDoneTask(TimeFormatTask observerTask) {
		this.observerTask = observerTask;
	}

	public void run() {
		this.observerTask.observer.owner.host.onRefreshRequested();
	}
}
