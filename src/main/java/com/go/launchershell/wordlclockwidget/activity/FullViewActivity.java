package com.go.launchershell.wordlclockwidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.go.launchershell.wordlclockwidget.earth.FullView;
import com.go.launchershell.wordlclockwidget.handler.CityClockManager;
import com.jiubang.gl.view.GLContentView;
import com.jiubang.gl.view.GLOnClickHandler;
import com.jiubang.gl.view.GLView;

/**
 * Shows one widget's cities on the 3D earth. The toolbar adds a city (through the search screen),
 * switches edit mode, opens the settings and goes back; in edit mode a tap on a label's right half
 * removes that city and on its left half opens the search to replace it.
 */
public class FullViewActivity extends Activity implements GLOnClickHandler {

	static final int REQUEST_ADD = 1;
	static final int REQUEST_REPLACE = 2;
	static final int REQUEST_SETTINGS = 3;

	FullView fullView;
	private CityClockManager cityClock;
	private int widgetId;
	private int replaceIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgetId = getIntent().getIntExtra("start_clock_activity_widget_id", -1);

		fullView = new FullView(this);
		cityClock = new CityClockManager(this, fullView, widgetId);
		// The view reads the manager from its first layout on, so it is handed over first.
		fullView.setCityClock(cityClock);
		fullView.loadSettings(widgetId);
		fullView.setClickHandler(this);
		fullView.getAddButton().setOnClickListener(this);
		// Taps on the earth itself, so edit mode can pick the label under the finger.
		fullView.setOnClickListener(this);

		GLContentView contentView = new GLContentView(this);
		contentView.setRootView(fullView);
		setContentView(contentView);
		fullView.startCollapse();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fullView.resume();
	}

	@Override
	protected void onPause() {
		fullView.reset();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cityClock.release();
		fullView.cleanup();
		super.onDestroy();
	}

	/** Rereads the widget's settings, e.g. after the settings screen has changed them. */
	void refreshView() {
		fullView.loadSettings(widgetId);
	}

	public void onClick(GLView view) {
		if (view == fullView.getAddButton()) {
			if (cityClock.canAddCity()) {
				startActivityForResult(new Intent(this, SearchCityActivity.class), REQUEST_ADD);
			}
		} else if (view == fullView.getEditButton()) {
			fullView.setEditing(!fullView.isEditing());
		} else if (view == fullView.getSettingButton()) {
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("widgetId", widgetId);
			startActivityForResult(intent, REQUEST_SETTINGS);
		} else if (view == fullView.getBackButton()) {
			goBack();
		} else if (fullView.isEditing()) {
			// -2: the city was removed; -1: no label was hit.
			int picked = fullView.pickCity();
			if (picked >= 0) {
				replaceIndex = picked;
				startActivityForResult(new Intent(this, SearchCityActivity.class), REQUEST_REPLACE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTINGS) {
			fullView.post(new FullViewRefresher(this));
		} else if (resultCode == RESULT_OK && data != null) {
			String city = data.getStringExtra(SearchCityActivity.EXTRA_CITY);
			if (requestCode == REQUEST_ADD) {
				cityClock.addCityFromString(city);
			} else if (requestCode == REQUEST_REPLACE) {
				cityClock.replaceCityFromString(replaceIndex, city);
			}
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/** Plays the closing animation, then finishes; ignored while an animation runs. */
	private void goBack() {
		if (fullView.isIdle()) {
			fullView.expand(this::finish);
		}
	}
}
