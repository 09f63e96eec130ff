/*
 * Tests the earth view's geometry and drawing through FullViewDriver. It checks where city labels
 * sit in depth, how a drag turns and tilts the earth, and where a fling settles. It also checks
 * how the settings switch sparkles and clouds and, with a GLES20 shadow, that no draw call reads
 * vertex data past its buffer. Expected positions come from FullViewDriver.anchor.
 */
package com.go.launchershell.wordlclockwidget.earth;

import static com.go.launchershell.wordlclockwidget.earth.FullViewDriver.LAGOS;
import static com.go.launchershell.wordlclockwidget.earth.FullViewDriver.SYDNEY;
import static com.go.launchershell.wordlclockwidget.earth.FullViewDriver.frames;
import static com.go.launchershell.wordlclockwidget.earth.FullViewDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.launchershell.wordlclockwidget.activity.SettingActivity;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
public class FullViewTest {
	private FullViewDriver full;

	@After
	public void close() {
		full.controller.pause().stop().destroy();
	}

	private float depth(int area) {
		// depthMap holds each area's depth as a boxed Float keyed by area index; it matches the z
		// of that area's label anchor.
		return (Float) full.view.depthMap.get(area);
	}

	@Test
	public void labelsSitAtTheirCitiesLatitudeAndLongitude() {
		full = new FullViewDriver(LAGOS, SYDNEY);
		// Lagos faces the camera, Sydney is behind the earth; the second city takes the outer column.
		assertEquals(full.anchor(6.52f, 3.38f, 0.65f, 90, 0)[2], depth(0), 0.5f);
		assertTrue(depth(0) > 0);
		assertEquals(full.anchor(-33.87f, 151.21f, 0.8f, 90, 0)[2], depth(1), 0.5f);
		assertTrue(depth(1) < 0);

		full.view.setEditing(true);
		full.tapLabel(-33.87f, 151.21f, 0.8f, -10);
		// In edit mode a left-half tap picks the label that was hit, even the one behind the
		// earth.
		assertEquals(1, full.view.pickCity());
		full.tapLabel(6.52f, 3.38f, 0.65f, -10);
		assertEquals(0, full.view.pickCity());
	}

	@Test
	public void dragRotatesAndTiltsAndAFlingEndsOnAnHourSector() {
		full = new FullViewDriver(LAGOS);
		frames(1100);
		float x = full.view.getWidth() / 2;
		float y = full.view.getHeight() / 2;
		float grab = full.view.getHeight() * 0.15f;
		full.touch(MotionEvent.ACTION_DOWN, x, y, 0);
		// This first move, grab px straight down, is not part of the turn or tilt the asserts
		// expect; only the next move's 60 px across and 40 px down count.
		full.touch(MotionEvent.ACTION_MOVE, x, y + grab, 100);
		full.touch(MotionEvent.ACTION_MOVE, x + 60, y + grab + 40, 100);
		frames(20);
		// 120 degrees per earth width of finger travel: 60 px turns, 40 px tilts.
		float earth = full.view.getWidth() / 8 * 6;
		// For example, a 320 px wide view gives earth = 320 / 8 * 6 = 240, so 60 px turns 30
		// degrees, to 120, and 40 px tilts 20.
		float turned = 90 + 60 / earth * 120;
		assertEquals(turned, full.view.rotationAngle, 0.01f);
		assertEquals(full.anchor(6.52f, 3.38f, 0.65f, turned, 40 * 120 / earth)[2], depth(0), 0.5f);

		for (int i = 1; i <= 5; i++) {
			// After a 200 ms pause, 3 px steps 10 ms apart make a short, fast swipe just before
			// the release.
			full.touch(MotionEvent.ACTION_MOVE, x + 60 + 3 * i, y + grab + 40, i == 1 ? 200 : 10);
		}
		float released = full.view.rotationAngle;
		full.touch(MotionEvent.ACTION_UP, x + 78, y + grab + 40, 10);
		frames(1500);
		float end = full.view.rotationAngle;
		// Once settled, the angle must have moved and must lie on a 15 degree step counted from
		// 82; 15 degrees is one of the 24 hour sectors in 360.
		assertTrue(end + " after " + released, end != released && (end - 82) % 15 == 0);
	}

	private boolean drawn(int res) {
		for (Object o : full.host.getLastFrame()) {
			if (o instanceof Drawable && shadowOf((Drawable) o).getCreatedFromResId() == res) {
				return true;
			}
		}
		return false;
	}

	private boolean cloudsDrawn() {
		return full.host.getLastFrame().stream().anyMatch(o -> o instanceof CloudDrawListener);
	}

	@Test
	public void settingsTurnSparklesAndCloudsOnAndOff() {
		full = new FullViewDriver(LAGOS);
		assertTrue(drawn(R.drawable.sparkle));
		assertTrue(cloudsDrawn());

		full.view.getSettingButton().performClick();
		IntentForResult started = shadowOf(full.activity).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
		// The settings screen is opened for a result and carries this widget's id.
		assertEquals(7, started.intent.getIntExtra("widgetId", -1));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent)
				.setup().get();
		settings.findViewById(R.id.spcae_choice).performClick();
		settings.findViewById(R.id.backbtn).performClick();
		assertEquals("1;0;1", prefs("setting").getString("7", null));

		// Even a cancelled result makes the view apply the saved "1;0;1": sparkles stop being
		// drawn while clouds stay.
		shadowOf(full.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		frames(40);
		assertFalse(drawn(R.drawable.sparkle));
		assertTrue(cloudsDrawn());
	}

	/** Counts the draws, and those that would read a float attribute array past its end. */
	@Implements(GLES20.class)
	public static class ShadowAttribArrays extends ShadowGLES20 {
		/**
		 * Each pointer set since the last draw, stored as {bytes of one vertex's attribute,
		 * stride, bytes left in the buffer}, counting 4 bytes per float.
		 */
		static final List<int[]> arrays = new ArrayList<>();
		static int draws;
		static int overruns;

		@Implementation
		protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized,
				int stride, Buffer data) {
			arrays.add(new int[] { size * 4, stride, data.remaining() * 4 });
		}

		@Implementation
		protected static void glDrawArrays(int mode, int first, int count) {
			draws++;
			for (int[] a : arrays) {
				// The last vertex read starts at (first + count - 1) * stride and needs size * 4
				// bytes. For example, size 3, stride 12, a 400 byte buffer and count 34 give 33 *
				// 12 + 12 = 408 > 400, which is one overrun.
				overruns += (first + count - 1) * a[1] + a[0] > a[2] ? 1 : 0;
			}
			// Each draw checks only the pointers set since the previous draw.
			arrays.clear();
		}
	}

	@Test
	@Config(shadows = ShadowAttribArrays.class)
	public void earthAndCloudsReadTheirVerticesInsideTheirBuffers() {
		// The counters are static, so they are zeroed before the activity starts drawing.
		ShadowAttribArrays.draws = ShadowAttribArrays.overruns = 0;
		full = new FullViewDriver(LAGOS);
		// At least two draws, for the earth and the clouds, must have been checked.
		assertTrue(ShadowAttribArrays.draws >= 2);
		assertEquals(0, ShadowAttribArrays.overruns);
	}
}
