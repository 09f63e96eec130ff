/*
 * Callbacks through which the manager tells its display about changes; background tasks use
 * runOnUiThread to hand their final step to the UI thread.
 */
package com.go.launchershell.wordlclockwidget.handler;

public abstract interface ClockHost {
	public abstract void onCityRemoved(int index);

	public abstract void runOnUiThread(Runnable task);

	public abstract void onHourFormatChanged(boolean is24Hour);

	public abstract void onCitiesChanged();

	public abstract void onTimeTick();

	public abstract void onDateChanged();

	public abstract void onCityAdded();

	public abstract void onRefreshRequested();

	public abstract void onCityDataReady();

	public abstract void onUpdateFinished();
}
