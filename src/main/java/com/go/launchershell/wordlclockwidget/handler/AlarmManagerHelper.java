package com.go.launchershell.wordlclockwidget.handler;

/**
 * Each widget creates one and cancels it when the widget is removed. Nothing in this code
 * schedules work through it, so cancel has nothing pending to drop.
 */
public class AlarmManagerHelper {

	public void cancel() {
	}
}
