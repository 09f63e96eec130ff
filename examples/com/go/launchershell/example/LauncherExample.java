/*
 * Drives each of three widget views through a launcher's lifecycle inside one Robolectric test and
 * prints what each shows before and after input. run passes every view to show with its own widget
 * id. show starts and enters the widget, hosts its content in a GLContentView inside a bare
 * Activity, then sends a tap and a drag through dispatchTouchEvent. Time advances only through
 * run(millis), which steps the main looper in 20 ms slices so layout, frames and handler callbacks
 * happen between steps. shown reads digit views and text for MainView, and the model's slot
 * bitmaps through reflection for 3D views; startRequested drains the intents the widget queued on
 * the shared Application and starts them.
 */
package com.go.launchershell.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elrilia.model.AnimatedMesh;
import com.elrilia.nextlauncher.widget.component.AbsMs3dView;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.TextureManager;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextViewWrapper;
import com.go.gowidget.core.IGoWidget3D;
import com.go.gowidget.core.WidgetCallback;
import com.go.launchershell.wordlclockwidget.handler.CityClock;
import com.go.launchershell.wordlclockwidget.handler.CityClockManager;
import com.go.launchershell.worldclockwidget.view.MainView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does a launcher's part for the three widgets, under Robolectric: creates each one, starts and
 * shows it, prints what it shows, sends a tap and a drag, starts what it asked Android to start,
 * and prints again. Run with: mvn -B -q test -Plauncher
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
	/**
	 * One Application shared by every widget; startRequested reads the activity and service queues
	 * the widgets fill on it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The four image views of MainView's time, left to right; shown turns each into one digit.
	 */
	private final int[] digitViews = { R.id.widget_time_num_1_1, R.id.widget_time_num_1_2,
			R.id.widget_time_num_1_3, R.id.widget_time_num_1_4 };

	/**
	 * Widget ids 1, 2 and 3 differ so each widget is started under its own id.
	 */
	@Test
	public void run() throws Exception {
		show("MainView", new MainView(app), 1);
		// Inflated with no parent; the layout's root must implement IGoWidget3D or the cast in
		// show throws ClassCastException.
		show("TestView", GLLayoutInflater.from(app).inflate(R.layout.test_view, null), 2);
		show("SoftTestView", GLLayoutInflater.from(app).inflate(R.layout.soft_test_view, null), 3);
	}

	private void show(String name, GLView view, int widgetId) throws Exception {
		IGoWidget3D widget = (IGoWidget3D) view;
		// An anonymous subclass with no overrides, set before onStart so the widget already holds
		// a callback when it starts.
		widget.setWidgetCallback(new WidgetCallback() {
		});
		Bundle params = new Bundle();
		params.putInt("gowidget_Id", widgetId);
		widget.onStart(params);
		widget.onEnter();
		// The host has no size until the activity lays it out, which happens while the looper runs
		// in run(1000) below.
		GLContentView host = new GLContentView(app);
		host.setContentView(widget.getContentView());
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(host);
		// One second of looper time lets layout, first frames and the widget's worker threads
		// finish before anything is read.
		run(1000);
		System.out.println(name + " shows: " + shown(view));

		// Tap point three quarters across and halfway down; for example, a 400 by 200 host gives
		// (300, 100).
		int x = host.getWidth() * 3 / 4;
		int y = host.getHeight() / 2;
		touch(host, MotionEvent.ACTION_DOWN, x, y);
		touch(host, MotionEvent.ACTION_UP, x, y);
		System.out.println(name + " after a tap: " + startRequested());
		// The drag starts 60 px above the tap point and moves in six 30 px steps, ending at y +
		// 120, where the UP event is also sent.
		touch(host, MotionEvent.ACTION_DOWN, x, y - 60);
		for (int step = 1; step <= 6; step++) {
			touch(host, MotionEvent.ACTION_MOVE, x, y - 60 + step * 30);
		}
		touch(host, MotionEvent.ACTION_UP, x, y + 120);
		// Six seconds for any animation or loading the drag set off before the second read.
		run(6000);
		System.out.println(name + " after a drag: " + startRequested());
		System.out.println(name + " shows: " + shown(view));
		widget.onLeave();
	}

	/**
	 * Every event gets 50 ms of looper time after it, so the widget handles it before the next one
	 * arrives.
	 */
	private void touch(GLContentView host, int action, int x, int y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		host.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		run(50);
	}

	/** Lets the main looper, and so the frames, run while the widget's worker threads finish. */
	private void run(long millis) throws InterruptedException {
		// Steps of 20 ms, rounding up: run(50) idles at t = 0, 20 and 40, which is 60 ms of looper
		// time. idleFor only moves the looper's clock, so Thread.sleep(1) gives the worker threads
		// real time.
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(1);
		}
	}

	/** Starts what the widget asked Android to start, as Android would. */
	private String startRequested() throws Exception {
		StringBuilder started = new StringBuilder();
		Intent intent;
		// Each call removes the intent it returns, so the loop ends once the queue is empty; the
		// intent's component must be set for the class lookup.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Robolectric.buildActivity(type, intent).setup();
			started.append("activity ").append(type.getSimpleName()).append(" ").append(intent.getExtras()).append(' ');
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The service class comes from resolving the intent through the package manager, so
			// the intent needs a matching service entry.
			String type = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			// create and then startCommand with flags 0 and start id 1, in the order Android
			// starts a service.
			Robolectric.buildService(Class.forName(type).asSubclass(Service.class), intent).create().startCommand(0, 1);
			// Keeps the simple class name; for example, "a.b.Clock" gives "Clock".
			started.append("service ").append(type.substring(type.lastIndexOf('.') + 1)).append(" ").append(intent.getExtras()).append(' ');
		}
		return started.length() == 0 ? "nothing started" : started.toString();
	}

	private String shown(GLView view) throws Exception {
		// MainView's digits are recovered by comparing each shown bitmap with the ten digit
		// drawables.
		if (view instanceof MainView) {
			MainView main = (MainView) view;
			StringBuilder time = new StringBuilder();
			for (int id : digitViews) {
				time.append(digit(((GLImageView) main.findViewById(id)).getDrawable().getDrawable(), "blue_number_"));
			}
			// The child at index 1 is taken to be the group holding the area and date text views.
			GLViewGroup zone = (GLViewGroup) main.getChildAt(1);
			return "city \"" + ((GLTextViewWrapper) zone.findViewById(R.id.area)).getText() + "\", date \""
					+ ((GLTextViewWrapper) zone.findViewById(R.id.date)).getText() + "\", time " + time;
		}
		// A 3D widget shows its model's slots: 0, 1, 3 and 4 the digits, 14 the front label.
		GLView base = ((GLViewGroup) view).findViewById(R.id.base);
		// Private fields of the model classes, read by reflection because the test needs the slot
		// textures themselves.
		Field model = AbsMs3dView.class.getDeclaredField("model");
		Field textures = AnimatedMesh.class.getDeclaredField("textures");
		model.setAccessible(true);
		textures.setAccessible(true);
		// Uploaded bitmaps may have been let go: a lost GL context makes the widget hand them over again.
		TextureManager.getInstance().invalidateAllTextures();
		// Slot i holds the texture of face group i.
		BitmapTexture[] slots = (BitmapTexture[]) textures.get(model.get(base));
		StringBuilder time = new StringBuilder();
		for (int slot : new int[] { 0, 1, 3, 4 }) {
			// getCreatedFromResId gives 0 for a bitmap not decoded from a resource, printed as
			// "?"; otherwise "num" is dropped from the entry name, so an entry "num7" prints "7".
			int id = shadowOf(slots[slot].getBitmap()).getCreatedFromResId();
			time.append(id == 0 ? "?" : app.getResources().getResourceEntryName(id).replace("num", ""));
		}
		// Robolectric's bitmaps keep no drawn text, so the front label is named by the city the
		// widget's own clock manager has selected, or the add-city hint when it has none.
		String label = app.getString(R.string.click_to_add_33);
		// Only fields the concrete class declares are searched; if several hold a
		// CityClockManager, the last one read sets the label.
		for (Field field : view.getClass().getDeclaredFields()) {
			if (field.getType() == CityClockManager.class) {
				field.setAccessible(true);
				CityClock city = ((CityClockManager) field.get(view)).getCurrentCity();
				label = city == null ? label : city.getCityName();
			}
		}
		// The front label's bitmap width is printed as the only trace of its text.
		return "front label \"" + label + "\" (" + slots[14].getBitmap().getWidth() + " px wide), time " + time;
	}

	/**
	 * Tries prefix + 0 through prefix + 9 and returns the first digit whose drawable bitmap
	 * matches by sameAs, or "?" when none match.
	 */
	private String digit(android.graphics.drawable.Drawable drawable, String prefix) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		for (int d = 0; d < 10; d++) {
			int id = app.getResources().getIdentifier(prefix + d, "drawable", app.getPackageName());
			if (bitmap.sameAs(((BitmapDrawable) app.getResources().getDrawable(id)).getBitmap())) {
				return Integer.toString(d);
			}
		}
		return "?";
	}
}
