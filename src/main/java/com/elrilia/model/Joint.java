package com.elrilia.model;

/**
 * A bone. localTransform is the bind pose relative to the parent, absoluteTransform the bind pose
 * in model space, finalTransform the posed one. rotationKeys hold Euler angles in radians, which
 * Transform.setRotation applies.
 */
public class Joint
{

    public String name;
    public int parentIndex;
    public Keyframe translationKeys[];
    public int translationKeyCount;
    public Keyframe rotationKeys[];
    public int rotationKeyCount;
    public Transform localTransform = new Transform();
    public Transform absoluteTransform = new Transform();
    public Transform finalTransform = new Transform();
}
