/*
 * Exercises the full-screen earth view opened for widget 7 through FullViewDriver. It covers city
 * labels and their local times, adding a city via SearchCityActivity, removing or replacing one in
 * edit mode, and the closing sequence on back. Cities are stored as one ';'-joined string under
 * key "7" in the "choosen_areas" preferences, which the tests read back after each change. Each
 * test assigns full, and close() tears its activity down afterwards.
 */
package com.go.launchershell.wordlclockwidget.activity;

import static com.go.launchershell.wordlclockwidget.earth.FullViewDriver.LAGOS;
import static com.go.launchershell.wordlclockwidget.earth.FullViewDriver.SYDNEY;
import static com.go.launchershell.wordlclockwidget.earth.FullViewDriver.frames;
import static com.go.launchershell.wordlclockwidget.earth.FullViewDriver.prefs;
import static com.go.launchershell.wordlclockwidget.handler.TestClockHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TextView;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.launchershell.wordlclockwidget.earth.FullViewDriver;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FullViewActivityTest {
	/**
	 * City record in the same comma-separated form as FullViewDriver's cities: the third field is
	 * the hour offset from UTC that the time check uses, followed by latitude and longitude.
	 */
	static final String TOKYO = "1028,Tokyo,9.0,35.68,139.69";

	private FullViewDriver full;

	@After
	public void close() {
		// Runs the activity through the rest of its lifecycle, so each test ends with it
		// destroyed.
		full.controller.pause().stop().destroy();
	}

	private static String clock(float offset, long now) {
		// Shift from the default zone's wall clock to the city's: the offset in hours as ms, minus
		// the default zone's offset at now. For example, Tokyo (9) with a UTC+1 default gives
		// 32,400,000 - 3,600,000 = 28,800,000 ms.
		long shift = (long) (offset * 3600000) - TimeZone.getDefault().getOffset(now);
		// Formatting now + shift in the default zone prints the city's wall time, in the device's
		// 12 or 24 hour style.
		return DateFormat.format(DateFormat.is24HourFormat(RuntimeEnvironment.getApplication())
				? "kk:mm" : "hh:mm", new Date(now + shift)).toString();
	}

	private void assertClock(float offset, String shown) {
		long now = System.currentTimeMillis();
		// The label may have been drawn during the previous minute, so the time one minute earlier
		// is accepted too.
		assertTrue(shown, shown.equals(clock(offset, now)) || shown.equals(clock(offset, now - 60000)));
	}

	@Test
	public void showsEachCityWithItsTime() {
		full = new FullViewDriver(LAGOS, TOKYO);
		assertEquals("Lagos", full.label(0, true));
		assertEquals("Tokyo", full.label(1, true));
		// Slot 2 exists but holds no city, so its name is empty.
		assertEquals("", full.label(2, true));
		assertClock(1f, full.label(0, false));
		assertClock(9f, full.label(1, false));
	}

	@Test
	public void addPicksACityFromTheSearch() {
		full = new FullViewDriver(LAGOS);
		full.view.getAddButton().performClick();
		IntentForResult started = shadowOf(full.activity).getNextStartedActivityForResult();
		assertEquals(SearchCityActivity.class.getName(), started.intent.getComponent().getClassName());

		SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class,
				started.intent).setup().get();
		((EditText) search.findViewById(R.id.search_query)).setText("to");
		search.findViewById(R.id.search_button).performClick();
		// The list fills later; more than one row means both matches for "to" are listed.
		waitFor(() -> search.cityListView.getChildCount() > 1);
		assertEquals(Arrays.asList("Tokyo", "Toronto"), search.cityNames);
		assertEquals("Toronto", ((TextView) search.cityListView.getChildAt(1)
				.findViewById(R.id.addcity_list_item_title)).getText().toString());
		shadowOf(search.cityListView).performItemClick(0);
		assertTrue(search.isFinishing());
		Intent result = shadowOf(search).getResultIntent();
		assertEquals(TOKYO, result.getStringExtra(SearchCityActivity.EXTRA_CITY));

		shadowOf(full.activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("Tokyo", full.label(1, true));
		// The picked city is appended after the existing one in the stored string.
		assertEquals(LAGOS + ";" + TOKYO, prefs("choosen_areas").getString("7", null));
	}

	@Test
	public void inEditModeATapOnALabelsRightHalfRemovesTheCity() {
		full = new FullViewDriver(LAGOS, SYDNEY);
		full.view.getEditButton().performClick();
		assertTrue(full.view.isEditing());
		full.tapLabel(6.52f, 3.38f, 0.65f, 10);
		assertEquals(SYDNEY, prefs("choosen_areas").getString("7", null));
		// After 600 ms of frames, the remaining city, Sydney, has moved into slot 0.
		frames(600);
		assertEquals("Sydney", full.label(0, true));
		// A right-half tap must not open the search, unlike a tap on the left half.
		assertNull(shadowOf(full.activity).getNextStartedActivity());
	}

	@Test
	public void inEditModeATapOnALabelsLeftHalfReplacesTheCity() {
		full = new FullViewDriver(LAGOS, SYDNEY);
		full.view.getEditButton().performClick();
		full.tapLabel(-33.87f, 151.21f, 0.8f, -10);
		IntentForResult started = shadowOf(full.activity).getNextStartedActivityForResult();
		assertEquals(SearchCityActivity.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(full.activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra(SearchCityActivity.EXTRA_CITY, TOKYO));
		assertEquals(LAGOS + ";" + TOKYO, prefs("choosen_areas").getString("7", null));
		assertEquals("Tokyo", full.label(1, true));
	}

	@Test
	public void backPlaysTheClosingAnimationThenFinishes() {
		full = new FullViewDriver(LAGOS);
		frames(1100);
		full.activity.onBackPressed();
		// The close takes longer than 500 ms but ends within 1100 ms of the back press.
		frames(500);
		assertFalse(full.activity.isFinishing());
		frames(600);
		assertTrue(full.activity.isFinishing());
	}
}
