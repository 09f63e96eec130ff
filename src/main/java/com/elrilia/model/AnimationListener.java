/*
 * Single no-argument callback that AnimatedMesh stores through setAnimationListener.
 */
package com.elrilia.model;

public interface AnimationListener
{

    public abstract void onUpdate();
}
