package com.elrilia.model;

/**
 * A bone. localTransform is the bind pose relative to the parent, absoluteTransform the bind pose
 * in model space, finalTransform the posed one. scaleKeys hold the file's rotation keys (Euler
 * angles in radians), which Transform.setScale applies as the rotation part.
 */
public class Joint
{

    public String name;
    public int parentIndex;
    public Keyframe translationKeys[];
    public int translationKeyCount;
    public Keyframe scaleKeys[];
    public int scaleKeyCount;
    public Transform localTransform = new Transform();
    public Transform absoluteTransform = new Transform();
    public Transform finalTransform = new Transform();
}
