package com.go.launchershell.worldclockwidget.view;

import static org.junit.Assert.assertEquals;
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
import java.util.HashSet;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 3D widget as a launcher creates and hosts it. */
@RunWith(RobolectricTestRunner.class)
public class TestViewTest {
	private static final String[] NAMES = { "Lima", "Tokyo", "Sydney" };
	private static final float[] OFFSETS = { -5, 9, 10 };
	private final TimeZone deviceZone = TimeZone.getDefault();
	private Activity activity;
	private TestView widget;
	private GLContentView host;
	private String startMinute;

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
		activity.getSharedPreferences("version", 0).edit().putInt("7", 3).commit();
		activity.getSharedPreferences("choosen_areas", 0).edit()
				.putString("7", "1,Lima,-5.0,-12.0,-77.0;2,Tokyo,9.0,35.7,139.7;3,Sydney,10.0,-33.9,151.2").commit();
		startMinute = utcMinute();
		widget = (TestView) GLLayoutInflater.from(activity).inflate(R.layout.test_view, null);
		widget.setWidgetCallback(new WidgetCallback() {
		});
		Bundle bundle = new Bundle();
		bundle.putInt("gowidget_Id", 7);
		widget.onStart(bundle);
		widget.onEnter();
		host = new GLContentView(activity);
		host.setContentView(widget.getContentView());
		activity.setContentView(host);
		waitFor(() -> widget.getWidth() > 0 && widget.baseView.getPageCount() == 3);
	}

	@After
	public void tearDown() {
		widget.onStop();
		widget.onRemove();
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

	private static String utcMinute() {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		return String.format("%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	private static String shifted(String utc, float hours) {
		int minutes = (Integer.parseInt(utc.substring(0, 2)) * 60 + Integer.parseInt(utc.substring(2))
				+ (int) (hours * 60) + 24 * 60) % (24 * 60);
		return String.format("%02d%02d", minutes / 60, minutes % 60);
	}

	private static Bitmap slot(Ms3dModel model, int slot) throws Exception {
		Field textures = AnimatedMesh.class.getDeclaredField("textures");
		textures.setAccessible(true);
		BitmapTexture texture = ((BitmapTexture[]) textures.get(model))[slot];
		return texture == null ? null : texture.getBitmap();
	}

	private Ms3dModel model() throws Exception {
		Field model = AbsMs3dView.class.getDeclaredField("model");
		model.setAccessible(true);
		return (Ms3dModel) model.get(widget.baseView);
	}

	/** The hour and minute digits the clock face shows. */
	private String shownTime() throws Exception {
		int[] digits = { R.drawable.num0, R.drawable.num1, R.drawable.num2, R.drawable.num3, R.drawable.num4,
				R.drawable.num5, R.drawable.num6, R.drawable.num7, R.drawable.num8, R.drawable.num9 };
		StringBuilder time = new StringBuilder();
		for (int s : new int[] { 0, 1, 3, 4 }) {
			int id = shadowOf(slot(model(), s)).getCreatedFromResId();
			for (int d = 0; d < 10; d++) {
				if (digits[d] == id) {
					time.append(d);
				}
			}
		}
		return time.toString();
	}

	private void assertShowsCity(int city) throws Exception {
		String shown = shownTime();
		assertTrue(shown, shown.equals(shifted(startMinute, OFFSETS[city]))
				|| shown.equals(shifted(utcMinute(), OFFSETS[city])));
		assertEquals(NAMES[city], frontLabel());
	}

	/**
	 * The city on a label slot. Under Robolectric's legacy graphics a text bitmap is as wide as its
	 * text is long and holds no glyphs, so the names are of different lengths.
	 */
	private String label(int s) throws Exception {
		for (String name : NAMES) {
			if (slot(model(), s).sameAs(TextBitmapUtils.createTextBitmap(activity, name, -13355980))) {
				return name;
			}
		}
		return null;
	}

	/** The label on the plate the wheel turns to the viewer. */
	private String frontLabel() throws Exception {
		Ms3dModel model = model();
		model.rebuildBuffers();
		Ray ray = new Ray();
		ray.setOrigin(1f, 0, 5);
		ray.setTarget(1f, 0, 0);
		Vector3f[] hit = { new Vector3f(), new Vector3f(), new Vector3f() };
		return label(model.intersect(ray, hit, new int[] { 14, 15, 16 }));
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
		HashSet<String> plates = new HashSet<String>();
		for (int s = 14; s <= 16; s++) {
			plates.add(label(s));
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList(NAMES)), plates);
	}

	@Test
	public void aTapOnEachZoneDoesItsCase() throws Exception {
		tap(-0.9f, 0);
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals("com.go.launchershell.wordlclockwidget.activity.ClockService", service.getAction());
		assertTrue(service.getBooleanExtra("startalarm", false));

		tap(1.1f, 0.825f);
		assertEquals(1, widget.widgetHandler.getCurrentIndex());
		assertShowsCity(1);
		tap(1.1f, -0.825f);
		assertEquals(0, widget.widgetHandler.getCurrentIndex());
		assertShowsCity(0);

		tap(1.1f, 0);
		Intent fullView = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullViewActivity.class.getName(), fullView.getComponent().getClassName());
		assertEquals(7, fullView.getIntExtra("start_clock_activity_widget_id", -1));
	}

	@Test
	public void aSwipeChangesTheCityAndTheLabelsFollow() throws Exception {
		float[] from = screen(1.1f, 0);
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, new float[] { from[0], from[1] - 20 });
		touch(MotionEvent.ACTION_UP, new float[] { from[0], from[1] - widget.getHeight() / 3f });
		assertTrue(widget.baseView.isAnimating());
		waitFor(() -> !widget.baseView.isAnimating());
		assertEquals(2, widget.widgetHandler.getCurrentIndex());
		assertShowsCity(2);
	}

	@Test
	public void aDateChangeForTheWidgetUpdatesItsDate() {
		String before = widget.widgetHandler.getDisplayDate();
		// Written without a resolver, so no observer hears of it: only the broadcast makes the
		// widget read its date again.
		Settings.System.putString(null, Settings.System.DATE_FORMAT, "dd.MM.yyyy");
		Intent change = new Intent("NEXT_CLOCK_DATECHANGE_BROADCAST");
		activity.sendBroadcast(change.putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", 8));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(before, widget.widgetHandler.getDisplayDate());

		activity.sendBroadcast(change.putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", 7));
		String today = DateFormat.format("dd.MM.yyyy", new Date()).toString();
		waitFor(() -> widget.widgetHandler.getDisplayDate().startsWith(today));
	}
}
