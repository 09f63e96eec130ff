package com.elrilia.model;

/**
 * A triangle: three vertex indices and their texture coordinates (v 0 at the top of the image).
 */
public class Face
{

    Face(int vertexIndices[], float texU[], float texV[])
    {
        this.vertexIndices = vertexIndices;
        this.texU = texU;
        this.texV = texV;
    }

    public int[] getVertexIndices()
    {
        return vertexIndices;
    }

    public float[] getTexU()
    {
        return texU;
    }

    public float[] getTexV()
    {
        return texV;
    }

    private int vertexIndices[];
    private float texU[];
    private float texV[];
}
