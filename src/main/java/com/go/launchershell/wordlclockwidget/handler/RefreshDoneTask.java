/*
 * UI-thread step after RefreshTask; it passes the 24-hour flag that updateTime just computed to
 * the host.
 */
package com.go.launchershell.wordlclockwidget.handler;

class RefreshDoneTask implements Runnable {

	final RefreshTask refreshTask;

	RefreshDoneTask(RefreshTask refreshTask) {
		this.refreshTask = refreshTask;
	}

	public void run() {
		this.refreshTask.owner.host
				.onHourFormatChanged(this.refreshTask.owner.is24Hour);
	}
}
