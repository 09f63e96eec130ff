/*
 * Body of refreshAsync: it recomputes times on its own thread, then posts RefreshDoneTask through
 * the host when one is set.
 */
package com.go.launchershell.wordlclockwidget.handler;

class RefreshTask implements Runnable {

	final CityClockManager owner;

	RefreshTask(CityClockManager owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.updateTime();

		if (this.owner.host != null)
			this.owner.host.runOnUiThread(new RefreshDoneTask(this));
	}
}
