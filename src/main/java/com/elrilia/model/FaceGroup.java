/*
 * Holds one named group of face indices; AnimatedMesh builds one vertex buffer and one
 * texture-coordinate buffer from each group's indices.
 */
package com.elrilia.model;

public class FaceGroup
{

    FaceGroup()
    {
    }

    final void setName(String name)
    {
        this.name = name;
    }

    final void applyFlags(byte flags)
    {
    }

    final int[] getIndices()
    {
        return indices;
    }

    final void setIndices(int indices[])
    {
        this.indices = indices;
    }

    /**
     * Needs setIndices to have been called first.
     */
    public final int getIndexCount()
    {
        return indices.length;
    }

    final void setFlags(byte flags)
    {
        this.flags = flags;
    }

    public String name;
    private int indices[];
    private byte flags;
}
