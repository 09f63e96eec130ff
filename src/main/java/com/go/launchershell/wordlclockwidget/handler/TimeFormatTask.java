/*
 * Started by TimeFormatObserver. It launches refreshAsync on another thread and posts
 * TimeFormatDoneTask without waiting, so onRefreshRequested may run before the new times are
 * computed.
 */
package com.go.launchershell.wordlclockwidget.handler;

class TimeFormatTask implements Runnable {

	final TimeFormatObserver observer;

	TimeFormatTask(TimeFormatObserver observer) {
		this.observer = observer;
	}

	public void run() {
		this.observer.owner.refreshAsync();

		if (this.observer.owner.host != null)
			this.observer.owner.host
					.runOnUiThread(new TimeFormatDoneTask(this));
	}
}
