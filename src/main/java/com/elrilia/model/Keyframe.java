package com.elrilia.model;

/**
 * A joint key: its time in seconds and its value.
 */
public class Keyframe
{

    Keyframe(float time, Vector3Value value)
    {
        this.time = time;
        this.value = value;
    }

    public float time;
    public Vector3Value value;
}
