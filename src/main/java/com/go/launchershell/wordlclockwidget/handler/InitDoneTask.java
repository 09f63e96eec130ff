/*
 * Final UI-thread step of InitTask, telling the host through onUpdateFinished that loading is
 * done.
 */
package com.go.launchershell.wordlclockwidget.handler;

class InitDoneTask implements Runnable {

	final InitTask initTask;

	InitDoneTask(InitTask initTask) {
		this.initTask = initTask;
	}

	public void run() {
		this.initTask.owner.host.onUpdateFinished();
	}
}
