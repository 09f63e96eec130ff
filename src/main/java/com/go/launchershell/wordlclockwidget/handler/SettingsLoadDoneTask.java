/*
 * UI-thread step after SettingsLoadTask; it tells the host through onCityDataReady that the
 * display flags were reloaded.
 */
package com.go.launchershell.wordlclockwidget.handler;

class SettingsLoadDoneTask implements Runnable {
	final SettingsLoadTask settingsTask;

	SettingsLoadDoneTask(SettingsLoadTask settingsTask) {
		this.settingsTask = settingsTask;
	}

	public void run() {
		this.settingsTask.owner.host.onCityDataReady();
	}
}
