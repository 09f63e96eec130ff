/*
 * Handles the time broadcasts registered by CityClockManager. The custom update action starts a
 * city update, and a time zone change recomputes the device offset. Every action, including minute
 * ticks, date and screen events, then triggers refreshAsync. Nothing happens before the manager is
 * active.
 */
package com.go.launchershell.wordlclockwidget.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeChangeReceiver extends BroadcastReceiver {

	final CityClockManager owner;

	TimeChangeReceiver(CityClockManager owner) {
		this.owner = owner;
	}

	public void onReceive(Context context, Intent intent) {
		if (this.owner.active) {
			if (intent
					.getAction()
					.equals("com.go.launchershell.wordlclockwidget.startUpdateCitysUpdate")) {
				this.owner.requestCityUpdate();
			} else if (intent.getAction().equals(
					"android.intent.action.TIMEZONE_CHANGED")) {
				this.owner.updateTimeZoneOffset();
			}
			this.owner.refreshAsync();
		}
	}
}
