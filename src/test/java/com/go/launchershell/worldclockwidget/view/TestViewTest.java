/*
 * Drives a hosted TestView through taps, a swipe, city edits and date changes, and checks the
 * index its handler holds along with the time and labels its slots show. Each test runs in UTC
 * with a fresh activity and a widget started with id 7. Tests begin only once the widget has a
 * size and three pages, and tearDown stops and removes the widget and restores the device's zone.
 */
package com.go.launchershell.worldclockwidget.view;

import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.NAMES;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.assertShowsCityTime;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.frontSlot;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.label;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.screen;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.shownTime;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.slots;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.launchershell.wordlclockwidget.activity.FullViewActivity;
import com.go.launchershell.wordlclockwidget.earth.FullViewDriver;

import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 3D widget as a launcher creates and hosts it. */
@RunWith(RobolectricTestRunner.class)
public class TestViewTest {
	/**
	 * Captured at construction, before setUp switches to UTC, so tearDown can restore it.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();
	private Activity activity;
	private TestView widget;
	private Calendar start;

	@Before
	public void setUp() {
		// UTC comes before the start calendar, so the expected and the shown times share a zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		start = Calendar.getInstance();
		widget = (TestView) ModelWidgetDriver.start(activity, R.layout.test_view, 7);
		waitFor(() -> widget.getWidth() > 0 && widget.baseView.getPageCount() == 3);
	}

	@After
	public void tearDown() {
		widget.onStop();
		widget.onRemove();
		TimeZone.setDefault(deviceZone);
	}

	/**
	 * Checks the time read from all slots and the label on the front slot for a city index.
	 */
	private void assertShowsCity(int city) throws Exception {
		Bitmap[] shown = slots(widget.baseView);
		String time = shownTime(activity, shown);
		assertShowsCityTime(time, start, city, true);
		assertEquals(NAMES[city], label(activity, shown[frontSlot(widget.baseView)]));
	}

	private void touch(int action, float[] at) {
		ModelWidgetDriver.touch(widget, action, at);
	}

	/**
	 * Down and up at one point, then a wait until no animation runs.
	 */
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, screen(widget, widget.baseView, x, y));
		touch(MotionEvent.ACTION_UP, screen(widget, widget.baseView, x, y));
		waitFor(() -> !widget.baseView.isAnimating());
	}

	@Test
	public void showsTheTimeAndTheCityLabels() throws Exception {
		assertShowsCity(0);
		HashSet<String> plates = new HashSet<String>();
		Bitmap[] shown = slots(widget.baseView);
		// The labels of slots 14 to 16 are gathered into a set, so their order does not matter,
		// but together they must carry exactly the names in NAMES.
		for (int s = 14; s <= 16; s++) {
			plates.add(label(activity, shown[s]));
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList(NAMES)), plates);
	}

	@Test
	public void aTapOnEachZoneDoesItsCase() throws Exception {
		tap(-0.9f, 0);
		Intent service = shadowOf(activity).getNextStartedService();
		// The left zone starts the service by its action name, with startalarm set.
		assertEquals("com.go.launchershell.wordlclockwidget.activity.ClockService", service.getAction());
		assertTrue(service.getBooleanExtra("startalarm", false));

		// Steps to index 1 and back to 0, checked both on the handler and on the slots.
		tap(1.1f, 0.825f);
		assertEquals(1, widget.widgetHandler.getCurrentIndex());
		assertShowsCity(1);
		tap(1.1f, -0.825f);
		assertEquals(0, widget.widgetHandler.getCurrentIndex());
		assertShowsCity(0);

		// A tap on the front centre opens the full view with the widget id given at start.
		tap(1.1f, 0);
		Intent fullView = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullViewActivity.class.getName(), fullView.getComponent().getClassName());
		assertEquals(7, fullView.getIntExtra("start_clock_activity_widget_id", -1));
	}

	@Test
	public void aSwipeChangesTheCityAndTheLabelsFollow() throws Exception {
		// Down at the front centre, 20 px up, then a release a third of the widget's height above
		// the start (200 px for a 600 px widget); the animation ends on index 2.
		float[] from = screen(widget, widget.baseView, 1.1f, 0);
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, new float[] { from[0], from[1] - 20 });
		touch(MotionEvent.ACTION_UP, new float[] { from[0], from[1] - widget.getHeight() / 3f });
		assertTrue(widget.baseView.isAnimating());
		waitFor(() -> !widget.baseView.isAnimating());
		assertEquals(2, widget.widgetHandler.getCurrentIndex());
		assertShowsCity(2);
	}

	@Test
	public void followsTheCitiesItsFullViewStores() throws Exception {
		FullViewDriver full = ModelWidgetDriver.addLagosRemoveLimaInFullView(activity);
		// Waits for three pages, no animation and city 0 reading Tokyo before city 1 is checked.
		waitFor(() -> !widget.baseView.isAnimating() && widget.baseView.getPageCount() == 3
				&& widget.widgetHandler.getCityName(0).equals("Tokyo"));
		assertShowsCity(1);
		full.controller.pause().stop().destroy();
	}

	@Test
	public void aDateChangeForTheWidgetUpdatesItsDate() {
		ModelWidgetDriver.changeTheDateOf8Then7(activity, widget.widgetHandler);
	}

	@Test
	public void aStepAfterTheCitiesChangeTurnsToTheSelectedCity() throws Exception {
		tap(1.1f, 0.825f);
		// The step after the full-view tap must land on index 0 and show that city's label in
		// front.
		widget.widgetHandler.removeCity(2);
		// A tap on the front city, which opens the full view, leaves the other plate as it was.
		tap(1.1f, 0);
		tap(1.1f, 0.825f);
		assertEquals(0, widget.widgetHandler.getCurrentIndex());
		assertEquals(NAMES[0], label(activity, slots(widget.baseView)[frontSlot(widget.baseView)]));
	}

	@Test
	public void dateChangesForTwoWidgetsReachBoth() {
		// A second widget with id 8 in the same activity, so one date change can be checked for
		// both handlers.
		TestView other = (TestView) ModelWidgetDriver.start(activity, R.layout.test_view, 8);
		waitFor(() -> other.baseView.getPageCount() == 3);
		ModelWidgetDriver.changeTheDateOf7And8(activity, widget.widgetHandler, other.widgetHandler);
		other.onStop();
		other.onRemove();
	}
}
