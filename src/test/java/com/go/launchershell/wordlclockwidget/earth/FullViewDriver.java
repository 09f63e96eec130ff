package com.go.launchershell.wordlclockwidget.earth;

import static com.go.launchershell.wordlclockwidget.handler.TestClockHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.go.launchershell.wordlclockwidget.activity.FullViewActivity;
import com.go.launchershell.wordlclockwidget.activity.SearchCityActivity;
import com.go.launchershell.wordlclockwidget.handler.PreferenceStore;
import com.jiubang.gl.view.GLContentView;
import com.jiubang.gl.widget.GLTextViewWrapper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens widget 7's full view as a widget does, and touches it and runs its frames. */
public class FullViewDriver {
	public static final String LAGOS = "1011,Lagos,1.0,6.52,3.38";
	public static final String SYDNEY = "1030,Sydney,10.0,-33.87,151.21";

	public final ActivityController<FullViewActivity> controller;
	public final FullViewActivity activity;
	public final GLContentView host;
	public final FullView view;
	private long time;

	public FullViewDriver(String... cities) {
		prefs("version").edit().putInt("7", 3).commit();
		prefs("choosen_areas").edit().putString("7", String.join(";", cities)).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullViewActivity.class)
				.putExtra("start_clock_activity_widget_id", 7)
				.putExtra("widget_centet_position", new int[] { 160, 200 });
		controller = Robolectric.buildActivity(FullViewActivity.class, intent).setup();
		activity = controller.get();
		host = (GLContentView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		view = (FullView) host.getRoot();
		waitFor(() -> label(0, true).length() > 0);
		frames(20);
	}

	public static SharedPreferences prefs(String name) {
		return PreferenceStore.getPreferences(RuntimeEnvironment.getApplication(), name);
	}

	public static void frames(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The name (or time) that area i's label shows. */
	public String label(int i, boolean name) {
		return ((GLTextViewWrapper) view.getChildAt(i).findViewById(name
				? com.elrilia.nextlauncher.widget.worldclockwidget.R.id.areaName
				: com.elrilia.nextlauncher.widget.worldclockwidget.R.id.areaTime)).getText().toString();
	}

	public void touch(int action, float x, float y, long millis) {
		time += millis;
		MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
		host.dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y, 100);
		touch(MotionEvent.ACTION_UP, x, y, 50);
	}

	/**
	 * Where the label anchor of a city sits on screen (GL space, y up): its surface point pushed
	 * out by factor, turned by the earth's rotation and tilt around the earth's centre.
	 */
	public float[] anchor(float lat, float lng, float factor, float rotation, float tilt) {
		float r = view.getWidth() / 8 * 6 * 0.5f * (1 + factor);
		double la = Math.toRadians(lat);
		double lo = Math.toRadians(lng + 180);
		float[] p = { (float) (r * Math.cos(la) * Math.cos(lo)), (float) (r * Math.sin(la)),
				(float) (r * Math.cos(la) * Math.sin(lo)), 1 };
		float[] m = new float[16];
		float[] out = new float[4];
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, view.getWidth() / 2, -((int) (view.getHeight() * 0.8f * 0.5f) + 20), 0);
		Matrix.rotateM(m, 0, tilt, 1, 0, 0);
		Matrix.rotateM(m, 0, rotation, 0, 1, 0);
		Matrix.multiplyMV(out, 0, m, 0, p, 0);
		return out;
	}

	/** As a user does: adds a city through the add button and the search, then removes city 0. */
	public void addThenRemoveFirst(String city, float lat, float lng) {
		view.getAddButton().performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(SearchCityActivity.EXTRA_CITY, city));
		frames(1100);
		view.getEditButton().performClick();
		tapLabel(lat, lng, 0.65f, 10);
		frames(600);
	}

	/** Taps the label of a city shown at rest, dx from its middle (left half: dx < 0). */
	public void tapLabel(float lat, float lng, float factor, float dx) {
		float[] a = anchor(lat, lng, factor, 90, 0);
		tap(a[0] + dx, -(a[1] + 25) + 5);
	}
}
