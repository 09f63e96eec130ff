/*
 * Forwards every change of the system date-format setting to CityClockManager.onDateChanged on the
 * handler's thread, whether or not the manager is active.
 */
package com.go.launchershell.wordlclockwidget.handler;

import android.database.ContentObserver;
import android.os.Handler;

class DateFormatObserver extends ContentObserver {

	final CityClockManager owner;

	public DateFormatObserver(CityClockManager owner,
			Handler handler) {
		super(handler);
		this.owner = owner;
	}

	public void onChange(boolean selfChange) {
		this.owner.onDateChanged();
	}
}
