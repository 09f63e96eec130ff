/*
 * Checks that removing one widget clears its entries, stored under its id as key, from each listed
 * per-widget preference store, while another widget's entries survive.
 */
package com.go.launchershell.wordlclockwidget.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.go.launchershell.wordlclockwidget.handler.CityClockManager;
import com.go.launchershell.wordlclockwidget.handler.PreferenceStore;
import com.go.launchershell.wordlclockwidget.handler.TestClockHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLWidgetApplicationTest {

	private static final String[] STORES = { "version", "test_preferences", "choosen_areas",
			"current_show", "setting" };

	@Test
	public void removedWidgetLosesItsDataAndOthersKeepTheirs() {
		Application app = RuntimeEnvironment.getApplication();
		// The runner must have created the app's own Application class rather than a plain one.
		assertTrue(app instanceof GLWidgetApplication);
		for (String store : STORES) {
			// Key "5" stands for a second widget whose data must outlast the removal.
			PreferenceStore.getPreferences(app, store).edit().putString("5", "kept").commit();
		}
		PreferenceStore.getPreferences(app, "version").edit().putInt("3", 3).commit();
		PreferenceStore.getPreferences(app, "test_preferences").edit().putBoolean("3", false).commit();
		PreferenceStore.getPreferences(app, "choosen_areas").edit()
				.putString("3", "1001,London,0.0,51.51,-0.13").commit();
		PreferenceStore.getPreferences(app, "setting").edit().putString("3", "1;0;1").commit();
		// Widget 3 is started on a test host after its data is written, so it starts from those
		// values.
		CityClockManager widget = TestClockHost.start(app, new TestClockHost(), 3);
		widget.requestRemoveWidget();
		// Work the removal posts to the main looper runs only when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		for (String store : STORES) {
			SharedPreferences prefs = PreferenceStore.getPreferences(app, store);
			assertFalse(store, prefs.contains("3"));
			assertTrue(store, prefs.contains("5"));
		}
	}
}
