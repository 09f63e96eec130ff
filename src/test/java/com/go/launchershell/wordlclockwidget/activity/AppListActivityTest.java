/*
 * Drives the alarm-app picker under Robolectric. Test apps are registered with the shadow package
 * manager, and the list activity is started with a given intent. Its rows are checked for the
 * current tick, then one row is tapped and confirmed. Each test reads the chosen key back from the
 * "alarm_app" preferences and checks who is told of the change: the settings screen through its
 * result, or widget 7 through a broadcast. ClockServiceTest reuses install and CLOCK_KEY.
 */
package com.go.launchershell.wordlclockwidget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.launchershell.wordlclockwidget.handler.TestClockHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

	/**
	 * Saved key expected for the app that installClock registers: package and activity class
	 * joined by '#', followed by "#0".
	 */
	static final String CLOCK_KEY = "com.example.clock#com.example.clock.Main#0";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Installs an app whose activity answers action and category. */
	static void install(String pkg, String cls, String label, String action, String category) {
		ComponentName component = new ComponentName(pkg, cls);
		Application app = RuntimeEnvironment.getApplication();
		// addActivityIfNotPresent keeps a second install of the same component from adding a
		// duplicate; the label set here is the name the picker and the settings screen show, such
		// as "My Clock".
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		// Without this filter the activity is registered but answers no intent, so a query for
		// launcher apps or for the alarm action would not find it.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	static void installClock() {
		install("com.example.clock", "com.example.clock.Main", "My Clock", Intent.ACTION_MAIN,
				Intent.CATEGORY_LAUNCHER);
	}

	private String savedKey() {
		// Null until the picker has saved a choice.
		return app.getSharedPreferences("alarm_app", Context.MODE_PRIVATE).getString("app_key", null);
	}

	/** Starts the list, waits for its rows and taps and confirms the one at position. */
	private AppListActivity choose(Intent intent, int position, boolean[] ticks) {
		AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
		// Rows are filled after loading, so the wait ends only when the list holds exactly one
		// child per expected tick; a missing or extra row never satisfies it.
		TestClockHost.waitFor(() -> list.appListView.getChildCount() == ticks.length);
		assertEquals(View.GONE, list.loadingView.getVisibility());
		for (int i = 0; i < ticks.length; i++) {
			// Each row's tick image must be the selected radio drawable exactly where ticks is
			// true, which marks the row of the currently saved app.
			int image = shadowOf(((AppViewHolder) list.appListView.getChildAt(i).getTag()).checkView
					.getDrawable()).getCreatedFromResId();
			assertEquals(ticks[i] ? R.drawable.setting_radio_button_select
					: R.drawable.setting_radio_button_unselect, image);
		}
		ListView rows = list.appListView;
		rows.performItemClick(rows.getChildAt(position), position, position);
		// The row tap only opens a confirmation dialog, and the choice is applied by its positive
		// button; idling the main looper then runs the work that click posts, before the finish
		// check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
		return list;
	}

	@Test
	public void appChosenFromSettingsIsSavedAndShown() {
		installClock();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent().putExtra("widgetId", 7)).setup().get();
		TextView name = settings.findViewById(R.id.choosedAppName);
		// Before any choice is saved, the settings row shows the default "Alarm" label.
		assertEquals("Alarm", name.getText().toString());
		settings.findViewById(R.id.alarm_app).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		// A dialog over the settings screen, which is only paused and so gets the result.
		assertEquals(android.R.style.Theme_DeviceDefault_Dialog,
				app.getPackageManager().resolveActivity(started, 0).activityInfo.getThemeResource());
		choose(started, 0, new boolean[] { false });
		assertEquals(CLOCK_KEY, savedKey());
		// Opened from the settings screen, the picker sends no broadcast; the settings screen
		// learns of the change from its result instead.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		shadowOf(settings).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals("My Clock", name.getText().toString());
	}

	@Test
	public void alarmRowComesFirstAndSavesTheDeviceAlarmApp() {
		install("com.example.alarm", "com.example.alarm.Alarms", "Alarms", AlarmClock.ACTION_SHOW_ALARMS,
				Intent.CATEGORY_DEFAULT);
		installClock();
		app.getSharedPreferences("alarm_app", Context.MODE_PRIVATE).edit().putString("app_key", CLOCK_KEY)
				.commit();
		// The stored CLOCK_KEY ticks row 1, so row 0, the app answering the show-alarms action, is
		// listed first and is the one chosen.
		choose(new Intent().putExtra("widgetId", 7), 0, new boolean[] { false, true });
		assertEquals("com.example.alarm#com.example.alarm.Alarms#0", savedKey());
		// Not opened from the settings: widget 7 is told to redraw.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("NEXT_CLOCK_DATECHANGE_BROADCAST", sent.get(0).getAction());
		assertEquals(7, sent.get(0).getIntExtra("NEXT_CLOCK_DATECHANGE_USED_ID", -1));
	}
}
