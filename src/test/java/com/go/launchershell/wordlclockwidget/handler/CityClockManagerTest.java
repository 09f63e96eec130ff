/*
 * Tests CityClockManager for widget 7 under Robolectric. Each case writes the widget's preference
 * stores, builds the manager through TestClockHost, then drives the manager and checks both its
 * answers and what it writes back. A city string holds an id, a name, an offset in hours and two
 * coordinates, separated by commas, and the stored list joins cities with semicolons. Changes made
 * from outside, by other writers or broadcasts, arrive on other threads, so those cases idle the
 * main looper until the expected state shows.
 */
package com.go.launchershell.wordlclockwidget.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityClockManagerTest {

	/**
	 * Five distinct cities, one more than the manager accepts, so the add test can fill the list
	 * and then be refused.
	 */
	static final String LONDON = "1001,London,0.0,51.51,-0.13";
	static final String TOKYO = "1028,Tokyo,9.0,35.68,139.69";
	static final String DELHI = "1016,New Delhi,5.5,28.61,77.21";
	static final String SYDNEY = "1030,Sydney,10.0,-33.87,151.21";
	static final String SINGAPORE = "1022,Singapore,8.0,1.35,103.82";

	private final Application app = RuntimeEnvironment.getApplication();
	private final TestClockHost host = new TestClockHost();

	/** A widget whose data is already at the current version, holding these cities. */
	private CityClockManager widget(int current, String... cities) {
		PreferenceStore.getPreferences(app, "version").edit().putInt("7", 3).commit();
		PreferenceStore.getPreferences(app, "current_show").edit().putInt("7", current).commit();
		PreferenceStore.getPreferences(app, "choosen_areas").edit()
				.putString("7", String.join(";", cities)).commit();
		// The stores are written first because the manager's start-up thread reads them; start
		// returns once that thread reports through onUpdateFinished.
		return TestClockHost.start(app, host, 7);
	}

	private String saved() {
		return PreferenceStore.getPreferences(app, "choosen_areas").getString("7", null);
	}

	private void assertToast(int text) {
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void citiesParseFromTheStore() {
		CityClockManager m = widget(2, LONDON, TOKYO, DELHI);
		assertEquals(3, m.getCityCount());
		assertEquals("Tokyo", m.getCityName(1));
		assertEquals("1028", m.getCity(1).getCityId());
		assertEquals(9f, m.getCity(1).getTimeZoneOffset(), 0);
		assertEquals(-0.13f, m.getCity(0).getLongitude(), 0);
		assertEquals("New Delhi", m.getCurrentCity().getCityName());
	}

	@Test
	public void addRefusesDuplicatesAndAFifthCity() {
		CityClockManager m = widget(0, LONDON, TOKYO, DELHI);
		assertFalse(m.addCityFromString(TOKYO));
		assertToast(R.string.cityexists);
		assertTrue(m.addCityFromString(SYDNEY));
		// An accepted city is appended, and the whole list is written back in one string.
		assertEquals(String.join(";", LONDON, TOKYO, DELHI, SYDNEY), saved());
		assertFalse(m.canAddCity());
		assertFalse(m.addCityFromString(SINGAPORE));
		assertToast(R.string.max_num_now);
		assertEquals(4, m.getCityCount());
		// With four cities the list is full: a fifth is refused with a toast, and getCity gives
		// null for index 4, past the end, rather than throwing.
		assertEquals(null, m.getCity(4));
	}

	@Test
	public void removeKeepsTheSelectionAndTheLastCity() {
		CityClockManager m = widget(1, LONDON, TOKYO);
		// Removing the city before the selected one moves the selection from 1 to 0, so Tokyo
		// stays shown; the host is told the removed index.
		assertTrue(m.removeCity(0));
		assertEquals(0, host.removed);
		assertEquals(TOKYO, saved());
		assertEquals("Tokyo", m.getCurrentCity().getCityName());
		// With one city left, removal is refused with a toast.
		assertFalse(m.removeCity(0));
		assertToast(R.string.min_num_now);
		assertEquals(1, m.getCityCount());
	}

	@Test
	public void replaceSavesTheNewCityUnlessAlreadyListed() {
		CityClockManager m = widget(0, LONDON, TOKYO);
		assertFalse(m.replaceCityFromString(1, LONDON));
		assertToast(R.string.cityexists);
		assertTrue(m.replaceCityFromString(1, SYDNEY));
		assertEquals(LONDON + ";" + SYDNEY, saved());
	}

	@Test
	public void reloadsTheListStoredForItsWidgetElsewhereButNotItsOwn() {
		CityClockManager m = widget(0, LONDON);
		assertTrue(m.addCityFromString(TOKYO));
		PreferenceStore.getPreferences(app, "choosen_areas").edit().putString("8", SYDNEY).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// One cities-changed callback has arrived, yet the count is still 2: neither the manager's
		// own add nor the write under key 8 replaced its list.
		assertEquals(1, host.citiesChanged);
		assertEquals(2, m.getCityCount());
		PreferenceStore.getPreferences(app, "choosen_areas").edit().putString("7", SYDNEY).commit();
		// A write under its own key made from outside is picked up asynchronously, hence the wait.
		TestClockHost.waitFor(() -> m.getCityCount() == 1 && "Sydney".equals(m.getCityName(0)));
	}

	@Test
	public void selectionWrapsAroundAndIsSaved() {
		CityClockManager m = widget(0, LONDON, TOKYO, DELHI);
		// From index 0, previous wraps to the last index, 2, which is stored at once; next from 2
		// wraps back to 0.
		assertEquals(2, m.selectPrevious());
		assertEquals(2, PreferenceStore.getPreferences(app, "current_show").getInt("7", -1));
		assertEquals("London", m.getNextCity().getCityName());
		assertEquals(0, m.selectNext());
		assertEquals(1, m.selectNext());
	}

	@Test
	public void aStoredIndexPastAShortenedListSelectsTheLastCity() {
		// A stored index of 2 with only two cities is clamped to 1, and the clamped value is
		// written back.
		CityClockManager m = widget(2, LONDON, TOKYO);
		assertEquals(1, m.getCurrentIndex());
		assertEquals("Tokyo", m.getCurrentCity().getCityName());
		assertEquals(1, PreferenceStore.getPreferences(app, "current_show").getInt("7", -1));
	}

	@Test
	public void hourAndMonthProgressKeepTheirFractions() {
		TimeZone device = TimeZone.getDefault();
		// A zone that puts the minute at about half past, so that the hour has a fraction.
		int minute = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MINUTE);
		// Example: at UTC minute 10 the zone is GMT+00:20 and the local minute is 30; at minute 40
		// it is GMT+00:50, again minute 30. The hour then reads about h.5, which a whole-hour
		// answer would miss by more than 0.02. Month progress is the month index plus the day over
		// 30, so 15 March gives 2.5.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", (90 - minute) % 60)));
		try {
			CityClockManager m = widget(0, LONDON);
			Calendar now = Calendar.getInstance();
			assertEquals(now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f,
					m.getHourFloat(), 0.02f);
			assertEquals(now.get(Calendar.MONTH) + now.get(Calendar.DAY_OF_MONTH) / 30f,
					m.getMonthProgress(), 0.001f);
		} finally {
			TimeZone.setDefault(device);
		}
	}

	@Test
	public void timesAreShiftedByTheCityOffsetAgainstTheDevice() {
		TimeZone device = TimeZone.getDefault();
		// +5:30 with no daylight saving, also in 1970, which Robolectric's Time.setToNow reads.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			CityClockManager m = widget(0, LONDON, TOKYO);
			// London is at 0 and Tokyo at +9, so against the device's +5:30 the shift includes
			// half an hour: next shows Tokyo, then previous shows London.
			assertShown(m, "GMT+09:00", m::selectNext);
			assertShown(m, "GMT", m::selectPrevious);
		} finally {
			TimeZone.setDefault(device);
		}
	}

	private static void assertShown(CityClockManager m, String zone, Runnable select) {
		// The time is read on both sides of the selection, so a minute turning over in between
		// still matches one of them.
		long before = System.currentTimeMillis();
		select.run();
		long after = System.currentTimeMillis();
		String shown = m.getShiftedHour() + ":" + m.getShiftedMinute();
		assertTrue(shown, Arrays.asList(clock(zone, before), clock(zone, after)).contains(shown));
	}

	private static String clock(String zone, long time) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
		c.setTimeInMillis(time);
		// No zero padding, as in 9:5, to match how the shifted hour and minute are joined.
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}

	@Test
	public void settingsAreReadAndReloadedOnChange() {
		// The fields are date, weekday and city in that order, and 1 means shown.
		PreferenceStore.getPreferences(app, "setting").edit().putString("7", "0;1;0").commit();
		CityClockManager m = widget(0, LONDON);
		assertFalse(m.isShowDate());
		assertTrue(m.isShowWeekday());
		assertFalse(m.isShowCity());
		// This value has only two fields; after the reload the city flag reads false, the same as
		// a stored 0.
		PreferenceStore.getPreferences(app, "setting").edit().putString("7", "1;0").commit();
		// The changed store is read on another thread, which ends by calling onCityDataReady.
		TestClockHost.waitFor(() -> host.dataReady);
		assertTrue(m.isShowDate());
		assertFalse(m.isShowWeekday());
		assertFalse(m.isShowCity());
	}

	@Test
	public void offsetUpdateSavesChangedOffsetsAndReportsToTheService() {
		// Tokyo is stored with offset 3.0. After the update broadcast, the saved entry carries
		// 9.0, Singapore is kept as it was, and the outcome reaches the service as a started
		// intent with updateResult true.
		widget(0, "1028,Tokyo,3.0,35.68,139.69", SINGAPORE);
		app.sendBroadcast(new Intent("com.go.launchershell.wordlclockwidget.startUpdateCitysUpdate"));
		TestClockHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent result = shadowOf(app).getNextStartedService();
		assertEquals("com.go.launchershell.wordlclockwidget.activity.ClockService", result.getAction());
		assertTrue(result.getBooleanExtra("updateResult", false));
		assertEquals(TOKYO + ";" + SINGAPORE, saved());
	}
}
