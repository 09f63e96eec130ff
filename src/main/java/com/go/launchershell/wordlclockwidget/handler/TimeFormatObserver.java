/*
 * Reacts to a change of the system 12/24-hour setting by starting TimeFormatTask on a new thread;
 * unlike the broadcast receiver, it does not check whether the manager is active.
 */
package com.go.launchershell.wordlclockwidget.handler;

import android.database.ContentObserver;
import android.os.Handler;

class TimeFormatObserver extends ContentObserver {

	final CityClockManager owner;

	public TimeFormatObserver(CityClockManager owner,
			Handler handler) {
		super(handler);
		this.owner = owner;
	}

	public void onChange(boolean selfChange) {
		(new Thread(new TimeFormatTask(this))).start();
	}
}
