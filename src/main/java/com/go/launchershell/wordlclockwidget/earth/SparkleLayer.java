package com.go.launchershell.wordlclockwidget.earth;

import android.content.res.Resources;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.jiubang.gl.animation.Matrix4;
import com.jiubang.gl.graphics.GLCanvas;
import com.jiubang.gl.graphics.GLDrawable;

import java.util.Random;

/**
 * Sparkle points spread in a spherical shell around the earth. update() moves them by the model
 * matrix each frame and draw() puts a small sprite at each one.
 */
public class SparkleLayer {
	private final int count;
	private final float[] points;
	private final float[] screenPoints;
	private GLDrawable sprite;

	/**
	 * The points lie between 85% and 100% of half the size from the centre, in random directions;
	 * the fixed seed keeps the same sky from run to run.
	 */
	public SparkleLayer(Resources res, int count, int size) {
		this.count = count;
		points = new float[count * 3];
		screenPoints = new float[count * 3];
		Random random = new Random(count);
		for (int i = 0; i < count; i++) {
			double z = random.nextDouble() * 2 - 1;
			double angle = random.nextDouble() * 2 * Math.PI;
			double ring = Math.sqrt(1 - z * z);
			double radius = size * 0.5 * (0.85 + random.nextDouble() * 0.15);
			points[i * 3] = (float) (radius * ring * Math.cos(angle));
			points[i * 3 + 1] = (float) (radius * ring * Math.sin(angle));
			points[i * 3 + 2] = (float) (radius * z);
		}
		sprite = new GLDrawable(res.getDrawable(R.drawable.sparkle));
		int half = Math.max(1, sprite.getIntrinsicWidth() / 2);
		sprite.setBounds(-half, -half, half, half);
	}

	public void update(Matrix4 modelMatrix) {
		modelMatrix.transformPoints(points, 0, screenPoints, 0, count);
	}

	public void draw(GLCanvas canvas) {
		if (sprite == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			int save = canvas.save();
			canvas.translate(screenPoints[i * 3], screenPoints[i * 3 + 1], screenPoints[i * 3 + 2]);
			sprite.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	public void release() {
		if (sprite != null) {
			sprite.clear();
			sprite = null;
		}
	}
}
