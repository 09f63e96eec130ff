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
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.util.Vector3f;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gowidget.core.IGoWidget3D;
import com.go.gowidget.core.WidgetCallback;
import com.go.launchershell.common.utils.bitmap.TextBitmapUtils;
import com.go.launchershell.wordlclockwidget.handler.CityClockManager;
import com.go.launchershell.wordlclockwidget.earth.FullViewDriver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * What the two 3D widget tests share: a widget started and hosted as a launcher does it, with three
 * stored cities, and ways to read its model's faces and to touch its card.
 */
final class ModelWidgetDriver {
	static final String[] NAMES = { "Lima", "Tokyo", "Sydney" };
	static final float[] OFFSETS = { -5, 9, 10 };

	private ModelWidgetDriver() {
	}

	/** Inflates the widget's layout, starts it with the widget id and shows it in the activity. */
	static GLView start(Activity activity, int layout, int id) {
		Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
		activity.getSharedPreferences("version", 0).edit().putInt("" + id, 3).commit();
		activity.getSharedPreferences("choosen_areas", 0).edit()
				.putString("" + id, "1,Lima,-5.0,-12.0,-77.0;2,Tokyo,9.0,35.7,139.7;3,Sydney,10.0,-33.9,151.2").commit();
		GLView view = GLLayoutInflater.from(activity).inflate(layout, null);
		IGoWidget3D widget = (IGoWidget3D) view;
		widget.setWidgetCallback(new WidgetCallback() {
		});
		Bundle bundle = new Bundle();
		bundle.putInt("gowidget_Id", id);
		widget.onStart(bundle);
		widget.onEnter();
		GLContentView host = new GLContentView(activity);
		host.setContentView(widget.getContentView());
		activity.setContentView(host);
		return view;
	}

	/** Opens the full view on the widget's cities, adds Lagos there and removes Lima (city 0). */
	static FullViewDriver addLagosRemoveLimaInFullView(Activity activity) {
		FullViewDriver full = new FullViewDriver(activity.getSharedPreferences("choosen_areas", 0).getString("7", null));
		full.addThenRemoveFirst(FullViewDriver.LAGOS, -12f, -77f);
		return full;
	}

	/**
	 * Sends a date change for widget 8, then one for widget 7, in a new date format: widget 7, whose
	 * cities are in manager, keeps its date after the first and shows today after the second.
	 */
	static void changeTheDateOf8Then7(Activity activity, CityClockManager manager) {
		String before = manager.getDisplayDate();
		// Written without a resolver, so no observer hears of it: only the broadcast makes the
		// widget read its date again.
		Settings.System.putString(null, Settings.System.DATE_FORMAT, "dd.MM.yyyy");
		Intent change = new Intent("NEXT_CLOCK_DATECHANGE_BROADCAST");
		activity.sendBroadcast(change.putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", 8));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(before, manager.getDisplayDate());

		activity.sendBroadcast(change.putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", 7));
		String today = DateFormat.format("dd.MM.yyyy", new Date()).toString();
		waitFor(() -> manager.getDisplayDate().startsWith(today));
	}

	/**
	 * Sends the date changes of widgets 7 and 8 back to back, as at midnight, in a new date format,
	 * and waits until both widgets, whose cities are in seven and eight, show today's date in it.
	 */
	static void changeTheDateOf7And8(Activity activity, CityClockManager seven, CityClockManager eight) {
		Settings.System.putString(null, Settings.System.DATE_FORMAT, "dd.MM.yyyy");
		for (int id : new int[] { 7, 8 }) {
			activity.sendBroadcast(new Intent("NEXT_CLOCK_DATECHANGE_BROADCAST").putExtra("NEXT_CLOCK_DATECHANGE_USED_ID", id));
		}
		String today = DateFormat.format("dd.MM.yyyy", new Date()).toString();
		waitFor(() -> seven.getDisplayDate().startsWith(today) && eight.getDisplayDate().startsWith(today));
	}

	/** Runs the main looper, and so the frames, while worker threads finish. */
	static void waitFor(BooleanSupplier done) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.yield();
		}
	}

	private static AnimatedMesh model(AbsMs3dView base) throws Exception {
		Field model = AbsMs3dView.class.getDeclaredField("model");
		model.setAccessible(true);
		return (AnimatedMesh) model.get(base);
	}

	/** The bitmaps the base view's model holds now, by slot. */
	static Bitmap[] slots(AbsMs3dView base) throws Exception {
		Field field = AnimatedMesh.class.getDeclaredField("textures");
		field.setAccessible(true);
		BitmapTexture[] textures = (BitmapTexture[]) field.get(model(base));
		Bitmap[] shown = new Bitmap[textures.length];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = textures[i] == null ? null : textures[i].getBitmap();
		}
		return shown;
	}

	/** The second the model's seconds bar shows. */
	static int second(AbsMs3dView base) throws Exception {
		Field field = Ms3dModel.class.getDeclaredField("second");
		field.setAccessible(true);
		return field.getInt(model(base));
	}

	/** "hhmm" of the time in the city at the given moment; in 12 hours followed by am or pm. */
	/** The shown time is city's time at start, or now if a minute has turned since. */
	static void assertShowsCityTime(String shown, Calendar start, int city, boolean h24) {
		assertTrue(shown, shown.equals(cityTime(start, city, h24)) || shown.equals(cityTime(Calendar.getInstance(), city, h24)));
	}

	static String cityTime(Calendar utc, int city, boolean h24) {
		int m = (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE) + (int) (OFFSETS[city] * 60) + 1440) % 1440;
		if (h24) {
			return String.format("%02d%02d", m / 60, m % 60);
		}
		return String.format("%02d%02d", m / 60 > 12 ? m / 60 % 12 : m / 60, m % 60) + (m < 720 ? "am" : "pm");
	}

	/** "hhmm" as the digit faces (slots 0, 1, 3 and 4) show it. */
	static String shownTime(Activity activity, Bitmap[] shown) {
		StringBuilder time = new StringBuilder();
		for (int s : new int[] { 0, 1, 3, 4 }) {
			time.append(activity.getResources().getResourceEntryName(shadowOf(shown[s]).getCreatedFromResId()).substring(3));
		}
		return time.toString();
	}

	/** The label slot (14 to 16) on the plate the wheel turns to the viewer. */
	static int frontSlot(AbsMs3dView base) throws Exception {
		AnimatedMesh model = model(base);
		model.rebuildBuffers();
		Ray ray = new Ray();
		ray.setOrigin(1f, 0, 5);
		ray.setTarget(1f, 0, 0);
		return model.intersect(ray, new Vector3f[] { new Vector3f(), new Vector3f(), new Vector3f() }, new int[] { 14, 15, 16 });
	}

	/**
	 * The city a label bitmap shows. Under Robolectric's legacy graphics a text bitmap is as wide as
	 * its text is long and holds no glyphs, so the names are of different lengths.
	 */
	static String label(Activity activity, Bitmap label) {
		for (String name : NAMES) {
			if (label.sameAs(TextBitmapUtils.createTextBitmap(activity, name, -13355980))) {
				return name;
			}
		}
		return null;
	}

	/** Where a point of the card (in model units, 4 x 2.5) is on the screen. */
	static float[] screen(GLView widget, AbsMs3dView base, float x, float y) {
		float w = widget.getWidth(), h = widget.getHeight();
		float cardWidth = base.getContentWidth();
		float scale = Math.min(w / (cardWidth + 5), h / (base.getContentHeight() + 5)) * cardWidth / 4;
		return new float[] { w / 2 + x * scale, h / 2 - y * scale };
	}

	static void touch(GLView widget, int action, float[] at) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
		widget.getGLRootView().dispatchTouchEvent(event);
		event.recycle();
	}
}
