package com.elrilia.nextlauncher.widget.component;

import android.content.Context;
import android.util.AttributeSet;

import com.elrilia.model.Matrix2;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

/**
 * A GL view showing an Ms3dModel centred in the view. One model unit is UNIT_DIP density-independent
 * pixels times globalScale; model y points up like the canvas, so the model's origin sits at
 * (width / 2, -height / 2). Subclasses create the model, in onInit or in their constructor.
 */
public abstract class AbsMs3dView extends GLView {
	/** Model units to pixels at globalScale 1, in dp. */
	private static final float UNIT_DIP = 75;
	/** Extra scale of every model view. */
	public static float globalScale = 1.0f;

	protected Ms3dModel model;
	private final Matrix2 modelMatrix = new Matrix2();
	private final Matrix2 scaleMatrix = new Matrix2();

	public AbsMs3dView(Context context) {
		this(context, null);
	}

	public AbsMs3dView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsMs3dView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInit();
	}

	/** Runs at the end of this class's constructor, before the subclass's fields are set. */
	protected abstract void onInit();

	private float unit() {
		return getResources().getDisplayMetrics().density * UNIT_DIP;
	}

	/** Half the diagonal of the model's box, in pixels at globalScale 1. */
	public float getRadius() {
		return model.getRadius() * unit();
	}

	public float getContentWidth() {
		return model.getWidth() * unit();
	}

	public float getContentHeight() {
		return model.getHeight() * unit();
	}

	/**
	 * Maps model units to this view's drawing space. Rebuilt on each call, so a caller may keep
	 * and change the returned matrix until its next call.
	 */
	public Matrix2 getModelMatrix() {
		float s = unit() * globalScale;
		modelMatrix.setTranslate(getWidth() / 2f, -getHeight() / 2f, 0);
		return modelMatrix.compose(scaleMatrix.setScale(s, s, s));
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		if (model != null) {
			float s = unit() * globalScale;
			canvas.save();
			canvas.translate(getWidth() / 2f, -getHeight() / 2f, 0);
			canvas.scale(s, s, s);
			model.draw(canvas);
			canvas.restore();
		}
	}

	/** Releases the model's textures. */
	@Override
	public void cleanup() {
		if (model != null) {
			model.release();
		}
		super.cleanup();
	}
}
