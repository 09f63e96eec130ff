/*
 * Checks how SettingActivity stores its toggles as one ';'-separated string under the widget id in
 * the "setting" preferences. The string is written when leaving by the back button or by being
 * stopped, and it is not written when no widget id was given.
 */
package com.go.launchershell.wordlclockwidget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.launchershell.wordlclockwidget.handler.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private String saved() {
		return PreferenceStore.getPreferences(RuntimeEnvironment.getApplication(), "setting")
				.getString("7", null);
	}

	@Test
	public void togglesAreSavedWhenGoingBack() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent().putExtra("widgetId", 7)).setup().get();
		settings.findViewById(R.id.spcae_choice).performClick();
		settings.findViewById(R.id.backbtn).performClick();
		assertTrue(settings.isFinishing());
		// Starting from defaults, one tap on the spcae toggle yields "1;0;1", the same value
		// FullViewTest expects.
		assertEquals("1;0;1", saved());
	}

	@Test
	public void twoFieldValueLoadsAndIsSavedWhenLeaving() {
		PreferenceStore.getPreferences(RuntimeEnvironment.getApplication(), "setting").edit()
				.putString("7", "0;1").commit();
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(
				SettingActivity.class, new Intent().putExtra("widgetId", 7)).setup();
		controller.get().findViewById(R.id.cloud_choice).performClick();
		controller.pause().stop();
		// A stored value with two fields still loads; after the cloud tap it is saved with three
		// fields, and the first two keep their stored values.
		assertEquals("0;1;0", saved());
	}

	@Test
	public void withoutAWidgetTogglesAreShownButNotSaved() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(
				SettingActivity.class).setup();
		controller.get().findViewById(R.id.sun_choice).performClick();
		controller.pause().stop();
		// Without a widget id, the activity has finished itself by the time it stops.
		assertTrue(controller.get().isFinishing());
		// No value may appear under the key "-1" either.
		assertEquals(null, PreferenceStore.getPreferences(RuntimeEnvironment.getApplication(),
				"setting").getString("-1", null));
	}
}
