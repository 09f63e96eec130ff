/*
 * Robolectric tests of the mesh code: they load the packaged S02.ms3d and the ClickView model,
 * check counts, bounds, byte counting and load failures, then move the animation to chosen frames
 * and cast rays to see which face group a ray hits. Each test builds its own mesh; only the hit
 * array is shared, and each intersection rewrites it.
 */
package com.elrilia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.util.Vector3f;
import com.go.launchershell.worldclockwidget.view.ClickView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Receives the corners of the triangle a ray hits.
	 */
	private final Vector3f[] hit = { new Vector3f(), new Vector3f(), new Vector3f() };

	/**
	 * An empty draw lets the meshes load and be picked without drawing anything.
	 */
	private static class Mesh extends AnimatedMesh {
		Mesh() {
			super(false);
		}

		@Override
		public void draw(GLCanvas canvas) {
		}
	}

	private byte[] asset(String name) throws IOException {
		try (InputStream in = context.getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	/**
	 * Returns the loader's own success flag, so a bad file shows as false.
	 */
	private static boolean load(AnimatedMesh mesh, byte[] bytes) {
		return mesh.load(new ByteArrayInputStream(bytes));
	}

	@Test
	public void loadsTheWidgetModelAndRefusesBadFiles() throws IOException {
		byte[] bytes = asset("S02.ms3d");
		Mesh mesh = new Mesh();
		assertTrue(load(mesh, bytes));
		assertEquals(18, mesh.getFaceGroupCount());
		assertEquals("plate_label0", mesh.faceGroups[14].name);
		assertEquals(120, mesh.frameCount);
		assertEquals(4f, mesh.duration, 1e-5f);
		assertEquals(1, mesh.joints.length);
		// the card spans 4 x 2.5 units
		assertEquals(4f, mesh.getWidth(), 1e-4f);
		assertEquals(2.5f, mesh.getHeight(), 1e-4f);

		// Changing one header byte must make the load fail, as must cutting the file in half.
		byte[] badHeader = bytes.clone();
		badHeader[3] = 'X';
		assertFalse(load(new Mesh(), badHeader));
		assertFalse(load(new Mesh(), Arrays.copyOf(bytes, bytes.length / 2)));
	}

	@Test
	public void boundsFollowAModelAwayFromTheOrigin() throws IOException {
		// every vertex's x moved 10 units: the 4-unit card now spans x 8 to 12
		ByteBuffer shifted = ByteBuffer.wrap(asset("S02.ms3d")).order(ByteOrder.LITTLE_ENDIAN);
		// Reads the vertex count as a short at byte 14, then adds 10 to the float at 17 + 15 * i
		// for each vertex; the width stays 4 while the centre moves from 0 to 10.
		for (int i = 0, count = shifted.getShort(14); i < count; i++)
			shifted.putFloat(17 + 15 * i, shifted.getFloat(17 + 15 * i) + 10);
		Mesh mesh = new Mesh();
		assertTrue(load(mesh, shifted.array()));
		assertEquals(4f, mesh.getWidth(), 1e-4f);
		assertEquals(10f, mesh.getCenter().x, 1e-4f);
	}

	@Test
	public void theStreamCountsTheBytesOfEachRead() throws IOException {
		CountingDataInputStream in = new CountingDataInputStream(new ByteArrayInputStream(
				new byte[] { 0, 0, (byte) 0x80, 0x3f, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff }));
		// The four 0xff bytes read as -1 signed and 65535 unsigned; the count grows by each read's
		// width, 4 + 2 + 2 = 8.
		assertEquals(1f, in.readFloat(), 0);
		assertEquals(4, in.getBytesRead());
		assertEquals(-1, in.readShort());
		assertEquals(65535, in.readUnsignedShort());
		assertEquals(8, in.getBytesRead());
	}

	/** The label plate straight in front of the viewer at the wheel's centre line. */
	private int frontPlate(Mesh mesh) {
		// Called after each setFrame, so the pick runs on the mesh as rebuilt for the current
		// frame.
		mesh.rebuildBuffers();
		Ray ray = new Ray();
		ray.setOrigin(1f, 0, 5);
		ray.setTarget(1f, 0, 0);
		// Only the three label plates are tested, so the answer is the plate the ray meets at x =
		// 1 along -z.
		return mesh.intersect(ray, hit, new int[] { 14, 15, 16 });
	}

	@Test
	public void aFrameChangeTurnsTheJointsPlates() throws IOException {
		Mesh mesh = new Mesh();
		assertTrue(load(mesh, asset("S02.ms3d")));
		// With 120 frames, frames 0, 40 and 80 bring plates 14, 15 and 16 in turn before the ray.
		assertEquals(14, frontPlate(mesh));
		mesh.setFrame(40);
		assertEquals(15, frontPlate(mesh));
		assertEquals(0.01f, hit[0].z, 1e-4f);
		mesh.setFrame(80);
		assertEquals(16, frontPlate(mesh));
	}

	@Test
	public void aJointHoldsItsLastTranslationKeyPastIt() throws IOException {
		Mesh mesh = new Mesh();
		assertTrue(load(mesh, asset("S02.ms3d")));
		Joint joint = mesh.joints[0];
		Vector3Value moved = new Vector3Value();
		moved.set(1, 0, 0);
		// Keys at times 0 and 2; with 120 frames over 4 seconds, frame 60 falls on time 2 and
		// frame 90 on time 3, past the last key.
		joint.translationKeys = new Keyframe[] { new Keyframe(0, new Vector3Value()), new Keyframe(2, moved) };
		// A single zero rotation key keeps rotation fixed, so only translation can differ between
		// the two frames.
		joint.rotationKeys = new Keyframe[] { new Keyframe(0, new Vector3Value()) };
		Point atLastKey = new Point();
		Point later = new Point();
		mesh.setFrame(60);
		joint.finalTransform.transform(new Point(), atLastKey);
		mesh.setFrame(90);
		joint.finalTransform.transform(new Point(), later);
		assertEquals(atLastKey.x, later.x, 1e-5f);
		assertEquals(atLastKey.y, later.y, 1e-5f);
		assertEquals(atLastKey.z, later.z, 1e-5f);
	}

	@Test
	public void aRayThroughAZoneOnScreenPicksThatZone() {
		ClickView view = new ClickView(context, null);
		// Lays the view out at 400 by 300, so the camera at (200, -150, 400) sits in front of its
		// centre.
		view.layout(0, 0, 400, 300);
		// zone centres in model units: alarm, upper strip, centre, lower strip
		float[][] zones = { { -0.9f, 0 }, { 1.1f, 0.825f }, { 1.1f, 0 }, { 1.1f, -0.825f }, { 0, 2f } };
		Ray ray = new Ray();
		Ray modelRay = new Ray();
		Vector3f onScreen = new Vector3f();
		for (int i = 0; i < zones.length; i++) {
			// Maps each zone centre to view space through the model matrix before aiming the ray
			// at it.
			view.getModelMatrix().mapVector(new float[] { zones[i][0], zones[i][1], 0 }, 0, onScreen, 1);
			// a camera in front of the view's centre, looking through the zone's screen position
			ray.setOrigin(200, -150, 400);
			ray.setTarget(onScreen.x, onScreen.y, 0);
			ray.transform(view.getModelMatrix(), modelRay);
			// The first four centres must pick zones 0 to 3; the fifth, at (0, 2), lies in no zone
			// and must give -1.
			assertEquals(i < 4 ? i : -1, view.pickIndex(modelRay, hit, new int[] { 0, 1, 2, 3 }));
		}
	}
}
