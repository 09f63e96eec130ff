/*
 * Drives a hosted SoftTestView through taps, a swipe, city edits, a settings change, a clock jump
 * and date changes, and checks what its faces show against the expected city and time. Each test
 * runs in UTC with a fresh activity and a widget started with id 7. Tests begin only once the
 * widget has a size and three labels, and tearDown takes the widget down and restores the device's
 * zone. Faces are read through shown(), and every tap waits for animation to end before anything
 * is checked.
 */
package com.go.launchershell.worldclockwidget.view;

import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.NAMES;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.assertShowsCityTime;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.frontSlot;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.label;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.second;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.shownTime;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.slots;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.gl.graphics.TextureManager;
import com.go.launchershell.wordlclockwidget.activity.FullViewActivity;
import com.go.launchershell.wordlclockwidget.earth.FullViewDriver;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

/** The soft 3D widget as a launcher creates and hosts it. */
@RunWith(RobolectricTestRunner.class)
public class SoftTestViewTest {
	/**
	 * Captured when the test object is built, before setUp switches to UTC, so tearDown can put
	 * the device's zone back.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();
	private Activity activity;
	private SoftTestView widget;
	private Calendar start;

	@Before
	public void setUp() {
		// UTC is set before the start calendar is read, so the expected time and the widget's time
		// are worked out in the same zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		start = Calendar.getInstance();
		widget = (SoftTestView) ModelWidgetDriver.start(activity, R.layout.soft_test_view, 7);
		// Screen positions and slot reads in the tests then refer to a laid-out widget with all
		// three labels.
		waitFor(() -> widget.getWidth() > 0 && widget.baseView.getLabelCount() == 3);
	}

	@After
	public void tearDown() {
		widget.onLeave();
		widget.onRemove();
		widget.cleanup();
		TimeZone.setDefault(deviceZone);
	}

	/**
	 * What each face shows. Faces set all at once let go of their bitmaps once drawn, so the GL
	 * context is lost first: the widget then hands the model everything it shows again.
	 */
	private Bitmap[] shown() throws Exception {
		TextureManager.getInstance().invalidateAllTextures();
		return slots(widget.baseView);
	}

	private String getResName(int id) {
		return activity.getResources().getResourceEntryName(id);
	}

	/** The label on the plate the wheel turns to the viewer; the names differ in length. */
	private String frontLabel(Bitmap[] shown) throws Exception {
		return label(activity, shown[frontSlot(widget.baseView)]);
	}

	/**
	 * Checks three things for a city index: the time read from all faces, the front plate's label,
	 * and the city the manager holds as current.
	 */
	private void assertShowsCity(int city) throws Exception {
		Bitmap[] shown = shown();
		String time = shownTime(activity, shown);
		assertShowsCityTime(time, start, city, true);
		assertEquals(NAMES[city], frontLabel(shown));
		assertEquals(NAMES[city], widget.cityManager.getCurrentCity().getCityName());
	}

	private float[] screen(float x, float y) {
		return ModelWidgetDriver.screen(widget, widget.baseView, x, y);
	}

	private void touch(int action, float[] at) {
		ModelWidgetDriver.touch(widget, action, at);
	}

	/**
	 * A tap is a down and an up at the same point; the wait keeps the next assertion from reading
	 * a state in mid-animation.
	 */
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, screen(x, y));
		touch(MotionEvent.ACTION_UP, screen(x, y));
		waitFor(() -> !widget.baseView.isAnimating());
	}

	@Test
	public void showsTheTimeAndTheCityLabels() throws Exception {
		assertShowsCity(0);
	}

	@Test
	public void aTapOnEachZoneDoesItsCase() throws Exception {
		tap(-0.9f, 0);
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(activity.getPackageName(), service.getPackage());
		assertTrue(service.getBooleanExtra("startalarm", false));

		// The taps at y 0.825 and -0.825 step forward to city 1 and back to city 0.
		tap(1.1f, 0.825f);
		assertShowsCity(1);
		tap(1.1f, -0.825f);
		assertShowsCity(0);

		// The press shows the front label in the accent colour, the release in its own again.
		Bitmap plain = slots(widget.baseView)[frontSlot(widget.baseView)];
		float[] centre = screen(1.1f, 0);
		touch(MotionEvent.ACTION_DOWN, centre);
		assertNotSame(plain, slots(widget.baseView)[frontSlot(widget.baseView)]);
		assertEquals(NAMES[0], frontLabel(slots(widget.baseView)));
		touch(MotionEvent.ACTION_UP, centre);
		// assertSame rather than assertEquals: the release must bring back the very bitmap held
		// before the press.
		assertSame(plain, slots(widget.baseView)[frontSlot(widget.baseView)]);
		Intent fullView = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullViewActivity.class.getName(), fullView.getComponent().getClassName());
		assertEquals(7, fullView.getIntExtra("start_clock_activity_widget_id", -1));
	}

	@Test
	public void aSwipeChangesTheCityAndTheLabelsFollow() throws Exception {
		// The gesture starts at the front plate's centre, moves 20 px up and releases a third of
		// the widget's height above the start, e.g. 200 px for a 600 px tall widget; once the
		// animation stops, city 2 is in front.
		float[] from = screen(1.1f, 0);
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, new float[] { from[0], from[1] - 20 });
		touch(MotionEvent.ACTION_UP, new float[] { from[0], from[1] - widget.getHeight() / 3f });
		assertTrue(widget.baseView.isAnimating());
		waitFor(() -> !widget.baseView.isAnimating());
		assertShowsCity(2);
		// A swipe that starts on the front plate must not count as a tap on it, so no activity is
		// started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void followsTheCitiesItsFullViewStores() throws Exception {
		FullViewDriver full = ModelWidgetDriver.addLagosRemoveLimaInFullView(activity);
		// The wait ends once the widget shows three labels, is not animating and its city 0 reads
		// Tokyo; only then is city 1 checked.
		waitFor(() -> !widget.baseView.isAnimating() && widget.baseView.getLabelCount() == 3
				&& widget.cityManager.getCityName(0).equals("Tokyo"));
		assertShowsCity(1);
		full.controller.pause().stop().destroy();
	}

	@Test
	public void aChangeTo12HoursShowsTheHourAndMeridiem() throws Exception {
		Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
		// The change is also notified on the setting's URI, so that observers of that setting run.
		activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
		// The lambda cannot throw checked exceptions, so a failure in shown() becomes an
		// AssertionError; the wait ends once slot 17 was made from a resource other than mode_6.
		waitFor(() -> {
			try {
				return !getResName(shadowOf(shown()[17]).getCreatedFromResId()).equals("mode_6");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Bitmap[] shown = shown();
		// The resource name of slot 17 is appended to the time text, and false is passed where the
		// other time checks pass true.
		String time = shownTime(activity, shown) + getResName(shadowOf(shown[17]).getCreatedFromResId());
		assertShowsCityTime(time, start, 0, false);
	}

	@Test
	public void aDateChangeForTheWidgetReadsTheDateAgain() {
		ModelWidgetDriver.changeTheDateOf8Then7(activity, widget.cityManager);
	}

	@Test
	public void aStepAfterTheCitiesChangeTurnsToTheSelectedCity() throws Exception {
		tap(1.1f, 0.825f);
		// With city 1 current, city 2 is removed; the next step must land on city 0 in both the
		// manager and the front label.
		widget.cityManager.removeCity(2);
		tap(1.1f, 0.825f);
		assertEquals(NAMES[0], widget.cityManager.getCurrentCity().getCityName());
		assertEquals(NAMES[0], frontLabel(slots(widget.baseView)));
	}

	@Test
	public void aJumpOfTheClockSweepsTheSecondsToTheNewSecond() throws Exception {
		// As after the screen was off: the clock is 20 seconds on, and the bar stops on its second.
		waitFor(() -> widget.clockRunning);
		int from = second(widget.baseView);
		// Keeps the target 20 seconds away within one minute: from 12 gives 32, from 45 gives 25.
		int target = from < 30 ? from + 20 : from - 20;
		long now = ShadowSystem.currentTimeMillis();
		// Rounds now down to its minute, adds one minute and then the target seconds, e.g.
		// 10:03:41.5 with target 25 becomes 10:04:25.000.
		SystemClock.setCurrentTimeMillis(now - now % 60000 + 60000 + target * 1000);
		widget.syncSecond();
		// Runs frames of 16 ms on the main looper, at most 100 of them (1.6 s), until the clock
		// runs again.
		for (int i = 0; i < 100 && !widget.clockRunning; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertEquals(target, second(widget.baseView));
	}

	@Test
	public void dateChangesForTwoWidgetsReachBoth() {
		// A second widget, id 8, in the same activity, so one date change can be checked against
		// both.
		SoftTestView other = (SoftTestView) ModelWidgetDriver.start(activity, R.layout.soft_test_view, 8);
		waitFor(() -> other.baseView.getLabelCount() == 3);
		ModelWidgetDriver.changeTheDateOf7And8(activity, widget.cityManager, other.cityManager);
		other.onLeave();
		other.onRemove();
	}
}
