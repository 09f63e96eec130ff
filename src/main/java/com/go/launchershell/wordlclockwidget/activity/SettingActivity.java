/*
 * Lets the user switch three display flags (sun, space, cloud) for one widget and choose its alarm
 * app. Flags are read from the "setting" preferences under the widget id and shown as checkbox
 * images. Clicks flip the flag and its image. finish writes the flags back only if one changed.
 * onStop calls finish, so leaving the screen also saves. The alarm row opens AppListActivity, and
 * the shown app name is re-read on return.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.go.launchershell.common.util.alarm.AlarmAppInfoProvider;
import com.go.launchershell.wordlclockwidget.handler.PreferenceStore;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

public class SettingActivity extends Activity implements OnClickListener {

	private boolean isSunEnabled = true;
	private boolean isSpaceEnabled = true;
	private boolean isCloudEnabled = true;
	/**
	 * The stored string has three fields. Older two-field values lack the cloud flag, so cloud
	 * keeps its default.
	 */
	private final int settingCount = 3;
	private final int minSettingCount = settingCount - 1;
	private int widgetId;
	private SharedPreferences prefs;
	/**
	 * Positions of each flag within the semicolon-separated stored value.
	 */
	private int sunIndex = 0;
	private int spaceIndex = 1;
	private int cloudIndex = 2;
	private boolean isDataChanged = false;
	private boolean isFinishEnable = true;

	private LinearLayout backButton;
	private LinearLayout sunChoice;
	private LinearLayout spaceChoice;
	private LinearLayout cloudChoice;
	private LinearLayout alarmApp;
	private ImageView sunChoiceShow;
	private ImageView spaceChoiceShow;
	private ImageView cloudChoiceShow;

	/**
	 * Snapshot of the flags as loaded, which finish compares against to decide whether to save.
	 */
	private boolean initSun = true;
	private boolean initSpace = true;
	private boolean initCloud = true;

	private Drawable uncheckedDrawable;
	private Drawable checkedDrawable;

	/**
	 * 1. Get widgetId from Intent. 2. If widgetId valid, load setting from
	 * preferences. 3. Init views according to the loaded setting.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		loadDrawables();

		// -1 means no widget id was passed. The defaults (all enabled) are then shown and nothing
		// is read or saved.
		widgetId = getIntent().getIntExtra("widgetId", -1);
		if (widgetId != -1) {
			prefs = PreferenceStore.getPreferences(this, "setting");
			String value = prefs.getString(Integer.toString(widgetId), null);
			if (value != null) {
				// Example: "1;0;1" splits into three fields, giving sun on, space off and cloud
				// on. "1;0" has two fields, so cloud stays true. A single field reads nothing, so
				// all three stay true.
				String[] setting = value.split(";");
				int length = setting.length;
				if (length >= minSettingCount) {
					// Any non-zero number counts as enabled, not just 1.
					if (Integer.parseInt(setting[sunIndex]) == 0) {
						isSunEnabled = false;
					} else {
						isSunEnabled = true;
					}
					if (Integer.parseInt(setting[spaceIndex]) == 0) {
						isSpaceEnabled = false;
					} else {
						isSpaceEnabled = true;
					}
					if (length == settingCount) {
						if (Integer.parseInt(setting[cloudIndex]) == 0) {
							isCloudEnabled = false;
						} else {
							isCloudEnabled = true;
						}
					}
				}
			}
		}
		// Taken after loading, so an unchanged screen compares equal and finish skips the save.
		initSun = isSunEnabled;
		initCloud = isCloudEnabled;
		initSpace = isSpaceEnabled;
		alarmApp = (LinearLayout) findViewById(R.id.alarm_app);
		alarmApp.setOnClickListener(this);
		backButton = (LinearLayout) findViewById(R.id.backbtn);
		backButton.setOnClickListener(this);

		spaceChoice = (LinearLayout) findViewById(R.id.spcae_choice);
		spaceChoice.setOnClickListener(this);
		sunChoice = (LinearLayout) findViewById(R.id.sun_choice);
		sunChoice.setOnClickListener(this);
		cloudChoice = (LinearLayout) findViewById(R.id.cloud_choice);
		cloudChoice.setOnClickListener(this);

		spaceChoiceShow = (ImageView) findViewById(R.id.space_choice_show);
		if (isSpaceEnabled) {
			spaceChoiceShow.setImageDrawable(checkedDrawable);
		} else {
			spaceChoiceShow.setImageDrawable(uncheckedDrawable);
		}
		sunChoiceShow = (ImageView) findViewById(R.id.sun_choice_show);
		if (isSunEnabled) {
			sunChoiceShow.setImageDrawable(checkedDrawable);
		} else {
			sunChoiceShow.setImageDrawable(uncheckedDrawable);
		}
		cloudChoiceShow = (ImageView) findViewById(R.id.cloud_choice_show);
		if (isCloudEnabled) {
			cloudChoiceShow.setImageDrawable(checkedDrawable);
		} else {
			cloudChoiceShow.setImageDrawable(uncheckedDrawable);
		}
		updateAppName();
	}

	private void updateAppName() {
		AlarmAppInfoProvider provider = AlarmAppInfoProvider.getInstance(this);
		TextView appName = (TextView) alarmApp.findViewById(R.id.choosedAppName);
		appName.setText(provider.getAppName());
	}

	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(spaceChoice)) {
			if (isSpaceEnabled) {
				isSpaceEnabled = false;
				spaceChoiceShow.setImageDrawable(uncheckedDrawable);
			} else {
				isSpaceEnabled = true;
				spaceChoiceShow.setImageDrawable(checkedDrawable);
			}
		} else if (v.equals(sunChoice)) {
			if (isSunEnabled) {
				isSunEnabled = false;
				sunChoiceShow.setImageDrawable(uncheckedDrawable);
			} else {
				isSunEnabled = true;
				sunChoiceShow.setImageDrawable(checkedDrawable);
			}
		} else if (v.equals(cloudChoice)) {
			if (isCloudEnabled) {
				isCloudEnabled = false;
				cloudChoiceShow.setImageDrawable(uncheckedDrawable);
			} else {
				isCloudEnabled = true;
				cloudChoiceShow.setImageDrawable(checkedDrawable);
			}
		} else if (v.equals(alarmApp)) {
			openAppList();
		}
	}

	private void openAppList() {
		Intent intent = new Intent(this, AppListActivity.class);
		intent.putExtra("is from setting", true);
		intent.putExtra("widgetId", widgetId);
		// Any result from the picker triggers onActivityResult, which re-reads the alarm app name
		// regardless of the code.
		startActivityForResult(intent, 100);
	}

	/**
	 * 1. Make up setting String ("sun;space;cloud", each 0 or 1). 2. Save
	 * setting string to preferences.
	 */
	private void saveSettings() {
		// Writes the same "sun;space;cloud" layout that onCreate parses, so turning only space off
		// stores "1;0;1" under the widget id.
		StringBuilder setting = new StringBuilder();
		String sun = Integer.toString(isSunEnabled ? 1 : 0);
		String space = Integer.toString(isSpaceEnabled ? 1 : 0);
		String cloud = Integer.toString(isCloudEnabled ? 1 : 0);
		setting.append(sun).append(";").append(space).append(";")
				.append(cloud);
		// prefs is assigned only when a widget id was passed, which the check in finish guarantees
		// before this runs.
		Editor editor = prefs.edit();
		String key = Integer.toString(widgetId);
		String value = setting.toString();
		// commit writes synchronously, so the value is stored before the activity goes away.
		editor.putString(key, value).commit();
	}

	private void loadDrawables() {
		checkedDrawable = getResources().getDrawable(R.drawable.checkbox_light);
		uncheckedDrawable = getResources().getDrawable(R.drawable.checkbox);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any move to the background ends the screen, so changes are saved through finish whenever
		// the user leaves.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void finish() {
		// Save only for a widget, and only if at least one flag differs from its loaded value.
		if (widgetId != -1 && ((isCloudEnabled != initCloud) || (isSpaceEnabled != initSpace)
				|| (isSunEnabled != initSun))) {
			saveSettings();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The name comes from AlarmAppInfoProvider, so it shows whatever the picker stored there.
		updateAppName();
	}
}
