package com.go.launchershell.wordlclockwidget.handler;

/**
 * The time a clock face shows: hour of day (0-23) and minute.
 */
public interface TimeData {

	int getHour();

	int getMinute();
}
