/*
 * Started by the manager's preference listener when settings change; it rereads the display flags
 * off the UI thread, then posts SettingsLoadDoneTask.
 */
package com.go.launchershell.wordlclockwidget.handler;

class SettingsLoadTask implements Runnable {

	final CityClockManager owner;

	SettingsLoadTask(CityClockManager owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.loadSettings();
		if (this.owner.host != null)
			this.owner.host.runOnUiThread(new SettingsLoadDoneTask(this));
	}
}
