/*
 * Starts the clock service with one boolean extra at a time, as the widgets do, and checks what it
 * leaves behind. Depending on the test, that is the activity it launches, the alarms it schedules
 * in the shadow AlarmManager, or the reset it announces to ClockManager listeners. Alarms are told
 * apart by the action of the intent inside their PendingIntent.
 */
package com.go.launchershell.wordlclockwidget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.go.launchershell.wordlclockwidget.handler.ClockEventListener;
import com.go.launchershell.wordlclockwidget.handler.ClockManager;
import com.go.launchershell.wordlclockwidget.handler.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ClockServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the service as the widgets do: its action, the app's package and one extra. */
	private void start(String extra, boolean value) {
		Intent intent = new Intent("com.go.launchershell.wordlclockwidget.activity.ClockService");
		intent.setPackage(app.getPackageName());
		intent.putExtra(extra, value);
		// create and then startCommand, with flags 0 and start id 1, run the service's start
		// handling once before this method returns.
		Robolectric.buildService(ClockService.class, intent).create().startCommand(0, 1);
	}

	private List<ScheduledAlarm> alarms(String action) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// The PendingIntent's shadow keeps the intent it wraps, so that intent's action names
			// what the alarm is for.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				found.add(alarm);
			}
		}
		return found;
	}

	@Test
	public void alarmTapOpensTheChosenApp() {
		AppListActivityTest.installClock();
		app.getSharedPreferences("alarm_app", Context.MODE_PRIVATE).edit()
				.putString("app_key", AppListActivityTest.CLOCK_KEY).commit();
		start("startalarm", true);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"), started.getComponent());
		// A start from the application context, not from an activity, needs
		// FLAG_ACTIVITY_NEW_TASK, so the test requires it.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void timeUpdateSchedulesDateChangesPerWidgetAndTheCityUpdate() {
		// Two widgets, ids 3 and 5, are known to the service through the "version" store; the sum
		// checked below, 3 + 5 = 8, together with the count of two, shows that each id got its own
		// alarm.
		PreferenceStore.getPreferences(app, "version").edit().putInt("3", 3).putInt("5", 3).commit();
		start("STAER_TIME_UPDATE", true);
		// Next local midnight: today plus one day with the time of day zeroed, so 22:15 on the 4th
		// becomes 00:00:00.000 on the 5th.
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		int ids = 0;
		for (ScheduledAlarm alarm : alarms("NEXT_CLOCK_DATECHANGE_BROADCAST")) {
			assertEquals(midnight.getTimeInMillis(), alarm.triggerAtTime);
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
			ids += shadowOf(alarm.operation).getSavedIntent().getIntExtra("NEXT_CLOCK_DATECHANGE_USED_ID", -1);
		}
		assertEquals(8, ids);
		assertEquals(2, alarms("NEXT_CLOCK_DATECHANGE_BROADCAST").size());
		assertEquals(1, alarms(ClockService.CITY_UPDATE_ACTION).size());
	}

	@Test
	public void failedCityUpdateIsRetriedSooner() {
		start("updateResult", true);
		long afterSuccess = alarms(ClockService.CITY_UPDATE_ACTION).get(0).triggerAtTime;
		// The failure run replaces the alarm that the success run set, so one alarm remains, and
		// it fires earlier than the success delay would put it.
		start("updateResult", false);
		List<ScheduledAlarm> next = alarms(ClockService.CITY_UPDATE_ACTION);
		assertEquals(1, next.size());
		assertTrue(next.get(0).triggerAtTime < afterSuccess);
	}

	@Test
	public void dataUpgradeResetsTheWidgets() {
		int[] resets = { 0 };
		ClockManager.getInstance(app).addListener(new ClockEventListener() {
			public void reset() {
				resets[0]++;
			}

			public void onSettingsChanged() {
			}
		});
		// The extra's name is used exactly as it stands; starting with it must call reset on the
		// listener once.
		start("update data to 2", true);
		assertEquals(1, resets[0]);
	}
}
