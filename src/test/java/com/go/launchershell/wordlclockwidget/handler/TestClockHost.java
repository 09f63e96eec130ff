package com.go.launchershell.wordlclockwidget.handler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** A widget's part toward CityClockManager: tasks posted to the main looper, callbacks noted. */
public class TestClockHost implements ClockHost {

	volatile boolean ready;
	volatile boolean dataReady;
	int removed = -1;
	int citiesChanged;

	/** Creates the manager as a widget does and waits for its start-up thread. */
	public static CityClockManager start(Context context, TestClockHost host, int widgetId) {
		CityClockManager manager = new CityClockManager(context, host, widgetId);
		waitFor(() -> host.ready);
		return manager;
	}

	/** Idles the main looper until the condition holds, for at most five seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertTrue(condition.getAsBoolean());
	}

	public void runOnUiThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	public void onUpdateFinished() {
		ready = true;
	}

	public void onCityDataReady() {
		dataReady = true;
	}

	public void onCityRemoved(int index) {
		removed = index;
	}

	public void onHourFormatChanged(boolean is24Hour) {
	}

	public void onCitiesChanged() {
		citiesChanged++;
	}

	public void onTimeTick() {
	}

	public void onDateChanged() {
	}

	public void onCityAdded() {
	}

	public void onRefreshRequested() {
	}
}
