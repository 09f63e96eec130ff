package com.go.launchershell.worldclockwidget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.MotionEvent;

import com.elrilia.model.AnimatedMesh;
import com.elrilia.model.Ray;
import com.elrilia.nextlauncher.widget.component.AbsMs3dView;
import com.elrilia.nextlauncher.widget.component.Ms3dModel;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.TextureManager;
import com.go.gl.util.Vector3f;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLLayoutInflater;
import com.go.gowidget.core.WidgetCallback;
import com.go.launchershell.common.utils.bitmap.TextBitmapUtils;
import com.go.launchershell.wordlclockwidget.activity.FullViewActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The soft 3D widget as a launcher creates and hosts it. */
@RunWith(RobolectricTestRunner.class)
public class SoftTestViewTest {
	private static final String[] NAMES = { "Lima", "Tokyo", "Sydney" };
	private static final float[] OFFSETS = { -5, 9, 10 };
	private final TimeZone deviceZone = TimeZone.getDefault();
	private Activity activity;
	private SoftTestView widget;
	private GLContentView host;
	private Calendar start;

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
		activity.getSharedPreferences("version", 0).edit().putInt("5", 3).commit();
		activity.getSharedPreferences("choosen_areas", 0).edit()
				.putString("5", "1,Lima,-5.0,-12.0,-77.0;2,Tokyo,9.0,35.7,139.7;3,Sydney,10.0,-33.9,151.2").commit();
		start = Calendar.getInstance();
		widget = (SoftTestView) GLLayoutInflater.from(activity).inflate(R.layout.soft_test_view, null);
		widget.setWidgetCallback(new WidgetCallback() {
		});
		Bundle bundle = new Bundle();
		bundle.putInt("gowidget_Id", 5);
		widget.onStart(bundle);
		widget.onEnter();
		host = new GLContentView(activity);
		host.setContentView(widget.getContentView());
		activity.setContentView(host);
		waitFor(() -> widget.getWidth() > 0 && widget.baseView.getLabelCount() == 3);
	}

	@After
	public void tearDown() {
		widget.onLeave();
		widget.onRemove();
		widget.cleanup();
		TimeZone.setDefault(deviceZone);
	}

	/** Runs the main looper, and so the frames, while worker threads finish. */
	private static void waitFor(BooleanSupplier done) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.yield();
		}
	}

	/** "hhmm" of the time in the city at the given moment; in 12 hours followed by am or pm. */
	private static String cityTime(Calendar utc, int city, boolean h24) {
		int m = (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE) + (int) (OFFSETS[city] * 60) + 1440) % 1440;
		if (h24) {
			return String.format("%02d%02d", m / 60, m % 60);
		}
		return String.format("%02d%02d", m / 60 > 12 ? m / 60 % 12 : m / 60, m % 60) + (m < 720 ? "am" : "pm");
	}

	private Ms3dModel model() throws Exception {
		Field model = AbsMs3dView.class.getDeclaredField("model");
		model.setAccessible(true);
		return (Ms3dModel) model.get(widget.baseView);
	}

	/**
	 * What each face shows. Faces set all at once let go of their bitmaps once drawn, so the GL
	 * context is lost first: the widget then hands the model everything it shows again.
	 */
	private Bitmap[] shown() throws Exception {
		TextureManager.getInstance().invalidateAllTextures();
		return slots();
	}

	/** The bitmaps the model holds now. */
	private Bitmap[] slots() throws Exception {
		Field field = AnimatedMesh.class.getDeclaredField("textures");
		field.setAccessible(true);
		BitmapTexture[] textures = (BitmapTexture[]) field.get(model());
		Bitmap[] shown = new Bitmap[textures.length];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = textures[i] == null ? null : textures[i].getBitmap();
		}
		return shown;
	}

	private String shownTime(Bitmap[] shown) {
		StringBuilder time = new StringBuilder();
		for (int s : new int[] { 0, 1, 3, 4 }) {
			time.append(getResName(shadowOf(shown[s]).getCreatedFromResId()).substring(3));
		}
		return time.toString();
	}

	private String getResName(int id) {
		return activity.getResources().getResourceEntryName(id);
	}

	/** The label on the plate the wheel turns to the viewer; the names differ in length. */
	private String frontLabel(Bitmap[] shown) throws Exception {
		Bitmap front = shown[frontSlot()];
		for (String name : NAMES) {
			if (front.sameAs(TextBitmapUtils.createTextBitmap(activity, name, -13355980))) {
				return name;
			}
		}
		return null;
	}

	private int frontSlot() throws Exception {
		Ms3dModel model = model();
		model.rebuildBuffers();
		Ray ray = new Ray();
		ray.setOrigin(1f, 0, 5);
		ray.setTarget(1f, 0, 0);
		return model.intersect(ray, new Vector3f[] { new Vector3f(), new Vector3f(), new Vector3f() }, new int[] { 14, 15, 16 });
	}

	private void assertShowsCity(int city) throws Exception {
		Bitmap[] shown = shown();
		String time = shownTime(shown);
		assertTrue(time, time.equals(cityTime(start, city, true)) || time.equals(cityTime(Calendar.getInstance(), city, true)));
		assertEquals(NAMES[city], frontLabel(shown));
		assertEquals(city, widget.cityManager.getCurrentIndex());
	}

	/** Where a point of the card (in model units, 4 x 2.5) is on the screen. */
	private float[] screen(float x, float y) {
		float w = widget.getWidth(), h = widget.getHeight();
		float cardWidth = widget.baseView.getContentWidth();
		float scale = Math.min(w / (cardWidth + 5), h / (widget.baseView.getContentHeight() + 5)) * cardWidth / 4;
		return new float[] { w / 2 + x * scale, h / 2 - y * scale };
	}

	private void touch(int action, float[] at) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
		host.dispatchTouchEvent(event);
		event.recycle();
	}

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

		tap(1.1f, 0.825f);
		assertShowsCity(1);
		tap(1.1f, -0.825f);
		assertShowsCity(0);

		// The press shows the front label in the accent colour, the release in its own again.
		Bitmap plain = slots()[frontSlot()];
		float[] centre = screen(1.1f, 0);
		touch(MotionEvent.ACTION_DOWN, centre);
		assertNotSame(plain, slots()[frontSlot()]);
		assertEquals(NAMES[0], frontLabel(slots()));
		touch(MotionEvent.ACTION_UP, centre);
		assertSame(plain, slots()[frontSlot()]);
		Intent fullView = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullViewActivity.class.getName(), fullView.getComponent().getClassName());
		assertEquals(5, fullView.getIntExtra("start_clock_activity_widget_id", -1));
	}

	@Test
	public void aSwipeChangesTheCityAndTheLabelsFollow() throws Exception {
		float[] from = screen(1.1f, 0);
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, new float[] { from[0], from[1] - 20 });
		touch(MotionEvent.ACTION_UP, new float[] { from[0], from[1] - widget.getHeight() / 3f });
		assertTrue(widget.baseView.isAnimating());
		waitFor(() -> !widget.baseView.isAnimating());
		assertShowsCity(2);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aChangeTo12HoursShowsTheHourAndMeridiem() throws Exception {
		Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
		activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
		waitFor(() -> {
			try {
				return !getResName(shadowOf(shown()[17]).getCreatedFromResId()).equals("mode_6");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Bitmap[] shown = shown();
		String time = shownTime(shown) + getResName(shadowOf(shown[17]).getCreatedFromResId());
		assertTrue(time, time.equals(cityTime(start, 0, false)) || time.equals(cityTime(Calendar.getInstance(), 0, false)));
	}

	@Test
	public void aDateChangeForTheWidgetReadsTheDateAgain() {
		String before = widget.cityManager.getDisplayDate();
		// Written without a resolver, so no observer hears of it: only the broadcast makes the
		// widget read its date again.
		Settings.System.putString(null, Settings.System.DATE_FORMAT, "dd.MM.yyyy");
		Intent change = new Intent("NEXT_CLOCK_DATECHANGE_BROADCAST");
		activity.sendBroadcast(change.putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", 6));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(before, widget.cityManager.getDisplayDate());

		activity.sendBroadcast(change.putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", 5));
		String today = DateFormat.format("dd.MM.yyyy", new Date()).toString();
		waitFor(() -> widget.cityManager.getDisplayDate().startsWith(today));
	}
}
