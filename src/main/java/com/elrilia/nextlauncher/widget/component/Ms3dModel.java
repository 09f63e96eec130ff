package com.elrilia.nextlauncher.widget.component;

import com.elrilia.model.AnimatedMesh;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLCanvas;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * A model read from an asset of its owner view's context. Each face group is a slot with its own
 * texture (slot i takes texture i), drawn in the order setDrawOrder gives. A slot can be scaled
 * about its centre (setSlotProgress), and the seconds bar slot is shortened from its left edge to
 * the part of the minute that has passed (setSecond).
 */
public class Ms3dModel extends AnimatedMesh {
	/** The slot setSecond drives. */
	public static final int SECONDS_SLOT = 7;

	private int[] drawOrder;
	private float[] slotProgress;
	private int second = 60;
	private Ms3dModelCallback callback;
	private final float[] bounds = new float[6];

	/**
	 * @param listenTextures whether the model drops its bitmaps once they are uploaded and asks
	 *            its callback for them again when the textures are invalidated
	 */
	public Ms3dModel(AbsMs3dView owner, String assetName, boolean listenTextures) {
		super(listenTextures);
		setName(assetName);
		try {
			InputStream in = owner.getContext().getAssets().open(assetName);
			try {
				if (!load(in)) {
					throw new IllegalArgumentException("Not a model: " + assetName);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read model " + assetName, e);
		}
		int count = getFaceGroupCount();
		drawOrder = new int[count];
		slotProgress = new float[count];
		for (int i = 0; i < count; i++) {
			drawOrder[i] = i;
			slotProgress[i] = 1;
		}
	}

	public void setCallback(Ms3dModelCallback callback) {
		this.callback = callback;
	}

	public void setSlotBitmap(int slot, Bitmap bitmap) {
		replaceBitmap(slot, bitmap);
	}

	/** Slots listed first are drawn first. */
	public void setDrawOrder(int[] order) {
		drawOrder = order;
	}

	/** Poses the animation at the given frame. */
	public void setProgress(int frame) {
		setFrame(frame);
	}

	/** Scales the slot about its centre: 1 is full size, 0 shrinks it to nothing. */
	public void setSlotProgress(int slot, float progress) {
		if (slot >= 0 && slot < slotProgress.length) {
			slotProgress[slot] = progress;
		}
	}

	/** 0 to 60; the seconds bar shows second / 60 of its length. */
	public void setSecond(int second) {
		this.second = second;
	}

	@Override
	public void onTextureInvalidate() {
		super.onTextureInvalidate();
		if (callback != null) {
			callback.onReloadBitmaps();
		}
	}

	@Override
	public void draw(GLCanvas canvas) {
		rebuildBuffers();
		for (int slot : drawOrder) {
			if (slot < 0 || slot >= faceGroups.length) {
				continue;
			}
			BitmapTexture texture = textures != null && slot < textures.length ? textures[slot] : null;
			float scale = slotProgress[slot];
			boolean transformed = scale != 1 || slot == SECONDS_SLOT;
			if (transformed) {
				canvas.save();
				measure(vertexBuffers[slot]);
				if (slot == SECONDS_SLOT) {
					canvas.translate(bounds[0], 0, 0);
					canvas.scale(second / 60f, 1, 1);
					canvas.translate(-bounds[0], 0, 0);
				}
				float cx = (bounds[0] + bounds[3]) / 2, cy = (bounds[1] + bounds[4]) / 2, cz = (bounds[2] + bounds[5]) / 2;
				canvas.translate(cx, cy, cz);
				canvas.scale(scale, scale, scale);
				canvas.translate(-cx, -cy, -cz);
			}
			if (texture != null) {
				texture.bind();
			}
			if (transformed) {
				canvas.restore();
			}
		}
	}

	/** Fills bounds with the minimum and maximum x, y, z of the posed positions in buffer. */
	private void measure(FloatBuffer buffer) {
		for (int i = 0; i < 3; i++) {
			bounds[i] = Float.MAX_VALUE;
			bounds[i + 3] = -Float.MAX_VALUE;
		}
		for (int i = 0; i < buffer.limit(); i++) {
			float v = buffer.get(i);
			bounds[i % 3] = Math.min(bounds[i % 3], v);
			bounds[i % 3 + 3] = Math.max(bounds[i % 3 + 3], v);
		}
	}
}
