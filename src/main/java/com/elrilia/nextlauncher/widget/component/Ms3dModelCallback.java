package com.elrilia.nextlauncher.widget.component;

/**
 * Told when a model's textures were invalidated (the GL context was lost), so the owner can hand
 * the model its bitmaps again.
 */
public interface Ms3dModelCallback {

	public abstract void onReloadBitmaps();
}
