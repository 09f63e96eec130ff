package com.go.launchershell.wordlclockwidget.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.go.launchershell.common.util.alarm.AlarmAppInfoProvider;
import com.go.launchershell.wordlclockwidget.handler.ClockManager;
import com.go.launchershell.wordlclockwidget.handler.PreferenceStore;

import java.util.Calendar;

/**
 * Does what the widgets ask of the app: opens the alarm app, schedules the date-change and
 * city-update broadcasts, and has the widgets reset after a data upgrade.
 */
public class ClockService extends Service {

	static final String CITY_UPDATE_ACTION = "com.go.launchershell.wordlclockwidget.startUpdateCitysUpdate";
	static final long UPDATE_INTERVAL = AlarmManager.INTERVAL_HALF_DAY;
	static final long RETRY_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getBooleanExtra("startalarm", false)) {
				startAlarmApp();
			}
			if (intent.getBooleanExtra("STAER_TIME_UPDATE", false)) {
				scheduleDateChanges();
				scheduleCityUpdate(UPDATE_INTERVAL);
			}
			if (intent.getBooleanExtra("update data to 2", false)) {
				ClockManager.getInstance(this).resetAll();
			}
			if (intent.hasExtra("updateResult")) {
				scheduleCityUpdate(intent.getBooleanExtra("updateResult", false) ? UPDATE_INTERVAL
						: RETRY_INTERVAL);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** The chosen app's key, else the device's alarm app's; "package#activity#0". */
	private void startAlarmApp() {
		String key = getSharedPreferences(AlarmAppInfoProvider.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(AlarmAppInfoProvider.KEY_APP, AlarmAppInfoProvider.getInstance(this).getAppKey());
		if (key != null) {
			String[] parts = key.split("#");
			Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(parts[0], parts[1]);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// The chosen app has been uninstalled.
			}
		}
	}

	/** One daily broadcast from the next midnight for each widget id the "version" store holds. */
	private void scheduleDateChanges() {
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		for (String key : PreferenceStore.getPreferences(this, "version").getAll().keySet()) {
			int id = Integer.parseInt(key);
			alarms.setRepeating(AlarmManager.RTC, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					PendingIntent.getBroadcast(this, id, dateChangeIntent(id), PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE));
		}
	}

	/** The date-change broadcast for one widget, which its date receiver listens to. */
	static Intent dateChangeIntent(int widgetId) {
		return new Intent("NEXT_CLOCK_DATECHANGE_BROADCAST").putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", widgetId);
	}

	/** Replaces any pending city update. */
	private void scheduleCityUpdate(long delay) {
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(this,
				0, new Intent(CITY_UPDATE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE));
	}
}
