package com.elrilia.model;

/**
 * Named list of face indices; getIndexCount, the triangle count, needs setIndices first.
 */
public class FaceGroup
{

    FaceGroup()
    {
    }

    final void setName(String s)
    {
        name = s;
    }

    final void applyFlags(byte byte0)
    {
    }

    final int[] getIndices()
    {
        return indices;
    }

    final void setIndices(int ai[])
    {
        indices = ai;
    }

    public final int getIndexCount()
    {
        return indices.length;
    }

    final void setFlags(byte byte0)
    {
        flags = byte0;
    }

    public String name;
    private int indices[];
    private byte flags;
}
