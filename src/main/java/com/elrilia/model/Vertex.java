package com.elrilia.model;

/**
 * A mesh vertex: its bind position, the posed position AnimatedMesh writes, the first bone (-1 for
 * none) and, from the file's vertex extra block, up to three more bones and their percent weights.
 */
public class Vertex
{

    Vertex(float x, float y, float z, int boneId)
    {
        bindPosition = new Point(x, y, z);
        position = new Point(x, y, z);
        this.boneId = boneId;
    }

    public Point getBindPosition()
    {
        return bindPosition;
    }

    public int getBoneId()
    {
        return boneId;
    }

    public Point position;
    public byte boneIds[];
    public byte weights[];
    private Point bindPosition;
    private int boneId;
}
