/*
 * Mutable three-float vector whose mutators all go through set(x, y, z); its fields are public, so
 * callers also write them directly.
 */
package com.elrilia.model;

/**
 * A position or direction in model space.
 */
public class Point
{

    public Point()
    {
    }

    public Point(float x, float y, float z)
    {
        set(x, y, z);
    }

    public void set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Point point)
    {
        set(point.x, point.y, point.z);
    }

    public void setZero()
    {
        set(0.0F, 0.0F, 0.0F);
    }

    /**
     * add and scale change this point in place and return nothing, so calls cannot be chained.
     */
    public void add(Point point)
    {
        set(x + point.x, y + point.y, z + point.z);
    }

    public void scale(float f)
    {
        set(x * f, y * f, z * f);
    }

    /**
     * Linear blend: f 0 gives start, f 1 gives end.
     */
    public void interpolate(Point start, Point end, float f)
    {
        set(start.x + (end.x - start.x) * f, start.y + (end.y - start.y) * f, start.z + (end.z - start.z) * f);
    }

    /**
     * Euclidean length of a - b; for example, (0, 0, 0) and (3, 4, 0) give 5.
     */
    public static float distance(Point a, Point b)
    {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        float dz = a.z - b.z;
        return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float x;
    public float y;
    public float z;
}
