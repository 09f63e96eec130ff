// Stand-in for the maker's shared alarm helper: the alarm app a widget opens. That is the app the
// alarm-app chooser saved (PREFS_NAME / KEY_APP, as "package#activity#0"), else the device's alarm
// app (AlarmClock.ACTION_SHOW_ALARMS); with neither, the name is the app's "alarm" string. Icon and
// key are the device's alarm app's: the chooser's "Alarm" row.
package com.go.launchershell.common.util.alarm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.provider.AlarmClock;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;

public class AlarmAppInfoProvider {

	public static final String PREFS_NAME = "alarm_app";
	public static final String KEY_APP = "app_key";

	private static AlarmAppInfoProvider instance;

	private final Context context;

	private AlarmAppInfoProvider(Context context) {
		this.context = context;
	}

	public static synchronized AlarmAppInfoProvider getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AlarmAppInfoProvider(app);
		}
		return instance;
	}

	public String getAppName() {
		ActivityInfo info = resolve(true);
		return info != null ? info.loadLabel(context.getPackageManager()).toString()
				: context.getString(R.string.alarm);
	}

	/** The device's alarm app's icon; null when there is none. */
	public Drawable getAppIcon() {
		ActivityInfo info = resolve(false);
		return info != null ? info.loadIcon(context.getPackageManager()) : null;
	}

	/** The device's alarm app as "package#activity#0"; null when there is none. */
	public String getAppKey() {
		ActivityInfo info = resolve(false);
		return info != null ? info.packageName + "#" + info.name + "#0" : null;
	}

	private ActivityInfo resolve(boolean chosen) {
		PackageManager pm = context.getPackageManager();
		String key = !chosen ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_APP, null);
		String[] parts = key == null ? new String[0] : key.split("#");
		if (parts.length >= 2) {
			try {
				return pm.getActivityInfo(new ComponentName(parts[0], parts[1]), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// The saved app is gone: fall back to the device's alarm app.
			}
		}
		ResolveInfo alarm = pm.resolveActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS),
				PackageManager.MATCH_DEFAULT_ONLY);
		return alarm != null ? alarm.activityInfo : null;
	}
}
