package com.go.launchershell.worldclockwidget.view;

import static com.go.launchershell.wordlclockwidget.earth.FullViewDriver.frames;
import static com.go.launchershell.worldclockwidget.view.ModelWidgetDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextViewWrapper;
import com.go.gowidget.core.WidgetCallback;
import com.go.launchershell.wordlclockwidget.activity.FullViewActivity;
import com.go.launchershell.wordlclockwidget.earth.FullViewDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;

/** The 2D widget as a launcher creates and hosts it, in a 400x200 cell (the frame's own size). */
@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
	private static final int ID = 7;
	private static final int[] DIGIT_VIEWS = { R.id.widget_time_num_1_1, R.id.widget_time_num_1_2,
			R.id.widget_time_num_1_3, R.id.widget_time_num_1_4 };
	private final Application app = RuntimeEnvironment.getApplication();
	private MainView widget;
	private GLContentView host;
	private long start;

	@Before
	public void setUp() {
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		start = System.currentTimeMillis();
	}

	/** Stores the cities (offset in hours) as the add-city screen does, data already upgraded. */
	private void seed(float... offsets) {
		StringBuilder cities = new StringBuilder();
		for (int i = 0; i < offsets.length; i++) {
			cities.append(i == 0 ? "" : ";").append(i).append(",City").append(i).append(',').append(offsets[i]).append(",10.0,20.0");
		}
		app.getSharedPreferences("choosen_areas", 0).edit().putString("" + ID, cities.toString()).commit();
		app.getSharedPreferences("current_show", 0).edit().putInt("" + ID, 0).commit();
		app.getSharedPreferences("version", 0).edit().putInt("" + ID, 3).commit();
	}

	/**
	 * The context a launcher hands the widget. Robolectric's legacy graphics (the mode that runs on
	 * every platform) decode a nine-patch without its padding, and the padding of the two half
	 * backgrounds is what splits the widget into its clock half and its city half; so these
	 * resources give each nine-patch the padding stored in its image (aapt's npTc chunk).
	 */
	private Context launcherContext() {
		Resources base = app.getResources();
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public Drawable getDrawable(int id) {
				Drawable d = super.getDrawable(id);
				return d instanceof NinePatchDrawable && !d.getPadding(new Rect()) ? new NinePatchDrawable(this, BitmapFactory.decodeResource(this, id), new byte[0], padding(id), null) : d;
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
	}

	private Rect padding(int id) {
		try (InputStream in = app.getResources().openRawResource(id)) {
			byte[] png = in.readAllBytes();
			int at = new String(png, "ISO-8859-1").indexOf("npTc");
			// After the type: 4 count bytes, 2 offsets, then left, right, top, bottom.
			ByteBuffer b = ByteBuffer.wrap(png, at + 16, 16);
			int left = b.getInt(), right = b.getInt();
			return new Rect(left, b.getInt(), right, b.getInt());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private void show() {
		widget = new MainView(launcherContext());
		widget.setWidgetCallback(new WidgetCallback() {
		});
		Bundle params = new Bundle();
		params.putInt("gowidget_Id", ID);
		widget.onStart(params);
		widget.onEnter();
		host = new GLContentView(app);
		host.setContentView(widget.getContentView());
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(host, new ViewGroup.LayoutParams(400, 200));
		waitFor(() -> host.getWidth() > 0 && !area(1).equals(app.getString(R.string.to_add_city)));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		host.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		frames(20);
	}

	private void tap(float x) {
		touch(MotionEvent.ACTION_DOWN, x, 100);
		touch(MotionEvent.ACTION_UP, x, 100);
		frames(100);
	}

	/** Drags down (or up) across more than half the height, then lets the flip run out. */
	private void drag(float x, boolean down) {
		float y0 = down ? 20 : 180;
		int dir = down ? 1 : -1;
		touch(MotionEvent.ACTION_DOWN, x, y0);
		for (int step : new int[] { 5, 20, 130 }) {
			touch(MotionEvent.ACTION_MOVE, x, y0 + dir * step);
		}
		touch(MotionEvent.ACTION_UP, x, y0 + dir * 130);
		frames(6000);
	}

	/** The city face: zone 1 rests at 0 degrees, zone 2 after one flip. */
	private String area(int zone) {
		return text(zone, R.id.area);
	}

	private String text(int zone, int id) {
		return ((GLTextViewWrapper) ((GLViewGroup) widget.getChildAt(zone)).findViewById(id)).getText().toString();
	}

	/** The hour and minute digits the digital clock shows, as "HHMM". */
	private String digits() {
		StringBuilder shown = new StringBuilder();
		for (int id : DIGIT_VIEWS) {
			GLImageView view = (GLImageView) ((GLViewGroup) widget.getChildAt(0)).findViewById(id);
			Bitmap bitmap = ((BitmapDrawable) view.getDrawable().getDrawable()).getBitmap();
			for (int d = 0; d < 10; d++) {
				int res = app.getResources().getIdentifier("blue_number_" + d, "drawable", app.getPackageName());
				if (bitmap.sameAs(((BitmapDrawable) app.getResources().getDrawable(res)).getBitmap())) {
					shown.append(d);
				}
			}
		}
		return shown.toString();
	}

	/** The city's time at some moment since the test started (a minute may pass meanwhile). */
	private void assertTime(float offset, boolean twelveHour) {
		String shown = digits();
		String then = time(offset, start, twelveHour);
		assertTrue(shown + " is not " + then, shown.equals(then) || shown.equals(time(offset, System.currentTimeMillis(), twelveHour)));
	}

	private static String time(float offset, long millis, boolean twelveHour) {
		ZonedDateTime t = Instant.ofEpochMilli(millis).atZone(ZoneOffset.ofTotalSeconds((int) (offset * 3600)));
		int hour = twelveHour ? (t.getHour() + 11) % 12 + 1 : t.getHour();
		return String.format("%02d%02d", hour, t.getMinute());
	}

	@Test
	public void showsSelectedCityAndItsTime() {
		seed(5.5f, -3f);
		app.getSharedPreferences("current_show", 0).edit().putInt("" + ID, 1).commit();
		show();
		assertEquals("City1", area(1));
		assertTime(-3f, false);
	}

	@Test
	public void dragOnRightHalfMovesToNextAndPreviousCity() {
		seed(-5f, 9.5f, 2f);
		show();
		drag(300, true);
		assertEquals("City1", area(2));
		assertTime(9.5f, false);
		drag(300, false);
		assertEquals("City0", area(1));
		assertTime(-5f, false);
	}

	@Test
	public void dragOnLeftHalfSwitchesClockAndKeepsIt() {
		seed(1f);
		show();
		drag(100, true);
		assertFalse(app.getSharedPreferences("test_preferences", 0).getBoolean("" + ID, true));
		widget.onRemove();
		// A widget made again starts on the stored analog face, so the same drag turns it to digital.
		show();
		drag(100, true);
		assertTrue(app.getSharedPreferences("test_preferences", 0).getBoolean("" + ID, false));
	}

	@Test
	public void tapsAskForFullViewAndAlarm() {
		seed(1f);
		show();
		shadowOf(app).clearStartedServices();
		tap(300);
		Intent full = shadowOf(app).getNextStartedActivity();
		assertEquals(FullViewActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(ID, full.getIntExtra("start_clock_activity_widget_id", -1));
		tap(100);
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("startalarm", false));
	}

	@Test
	public void hourFormatChangeShowsTwelveHourTime() {
		// A city where it is 3 pm now, so the two formats differ.
		int offset = (15 - Instant.ofEpochMilli(start).atZone(ZoneOffset.UTC).getHour() + 36) % 24 - 12;
		seed(offset);
		show();
		assertTime(offset, false);
		// The settings provider tells the observers of the changed setting.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		GLImageView ampm = (GLImageView) ((GLViewGroup) widget.getChildAt(0)).getChildAt(1);
		waitFor(() -> ampm.getVisibility() == GLImageView.VISIBLE);
		frames(1000);
		assertTime(offset, true);
	}

	@Test
	public void hourFormatFromTheClockDataTurnsTheShownHour() {
		// 9 reads the same in both formats, 15 does not.
		for (int hour : new int[] { 9, 15 }) {
			int offset = (hour - Instant.ofEpochMilli(start).atZone(ZoneOffset.UTC).getHour() + 36) % 24 - 12;
			seed(offset);
			show();
			// As the clock data's refresh tells it, while the clock still shows the other format.
			widget.onHourFormatChanged(false);
			frames(1000);
			assertTime(offset, true);
			widget.onHourFormatChanged(true);
			frames(1000);
			assertTime(offset, false);
			widget.onRemove();
		}
	}

	@Test
	public void releasedHalfTurnsBackWhenSlowAndOnWhenFlung() {
		seed(1f);
		show();
		// Slow down the widget but fast sideways: the clock half turns back to the digital face.
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		touch(MotionEvent.ACTION_MOVE, 20, 25);
		touch(MotionEvent.ACTION_MOVE, 150, 30);
		touch(MotionEvent.ACTION_UP, 280, 35);
		frames(6000);
		assertTrue(app.getSharedPreferences("test_preferences", 0).getBoolean("" + ID, false));
		// Flung down, 8 ms a step, released before the automatic flip point: it turns on to analog.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			host.dispatchTouchEvent(MotionEvent.obtain(t, t + 8 * i, actions[i], 100, 20 + 15 * i, 0));
		}
		frames(6000);
		assertFalse(app.getSharedPreferences("test_preferences", 0).getBoolean("" + ID, true));
	}

	@Test
	public void followsTheCitiesItsFullViewStores() {
		seed(5.5f);
		show();
		FullViewDriver full = new FullViewDriver(app.getSharedPreferences("choosen_areas", 0).getString("" + ID, null));
		full.addThenRemoveFirst("1028,Tokyo,9.0,35.68,139.69", 10f, 20f);
		waitFor(() -> area(1).equals("Tokyo"));
		assertTime(9f, false);
		full.controller.pause().stop().destroy();
	}

	@Test
	public void dateChangeBroadcastForThisWidgetRewritesItsDate() {
		seed(0f);
		show();
		String cityDate = text(1, R.id.date);
		Intent other = new Intent("NEXT_CLOCK_DATECHANGE_BROADCAST").putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", ID + 1);
		app.sendBroadcast(other);
		frames(100);
		assertEquals(cityDate, text(1, R.id.date));
		app.sendBroadcast(new Intent(other).putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", ID));
		frames(100);
		String weekday = DateUtils.getDayOfWeekString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);
		assertEquals(DateFormat.format("yyyy-MM-dd", new Date()) + "    " + weekday + ".", text(1, R.id.date));
	}
}
