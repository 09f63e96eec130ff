/*
 * Callback AnimatedMesh.advance calls whenever playback wraps back to zero.
 */
package com.elrilia.model;

public interface LoopListener
{

    public abstract void onLoop();
}
