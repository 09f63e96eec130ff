package com.elrilia.model;

import android.opengl.Matrix;

import com.go.gl.util.Vector3f;

/**
 * 4x4 affine matrix in OpenGL's column-major order; mapVector maps (v, w) to m * (v, w).
 */
public class Matrix2
{

    public Matrix2()
    {
        clear();
    }

    /**
     * Resets to the identity.
     */
    public Matrix2 clear()
    {
        for (int i = 0; i < 16; i++)
            m[i] = i % 5 == 0 ? 1.0F : 0.0F;
        return this;
    }

    /**
     * Replaces this with a translation.
     */
    public Matrix2 setTranslate(float x, float y, float z)
    {
        clear();
        m[12] = x;
        m[13] = y;
        m[14] = z;
        return this;
    }

    /**
     * Replaces this with a scale.
     */
    public Matrix2 setScale(float x, float y, float z)
    {
        clear();
        m[0] = x;
        m[5] = y;
        m[10] = z;
        return this;
    }

    /**
     * this = this * matrix, so matrix applies to a vector first.
     */
    public Matrix2 compose(Matrix2 matrix)
    {
        float result[] = new float[16];
        Matrix.multiplyMM(result, 0, m, 0, matrix.m, 0);
        System.arraycopy(result, 0, m, 0, 16);
        return this;
    }

    /**
     * Maps the vector at v[offset..offset + 2] with w 1 (a point) or 0 (a direction) into out.
     */
    public void mapVector(float v[], int offset, Vector3f out, int w)
    {
        float x = v[offset], y = v[offset + 1], z = v[offset + 2];
        out.x = m[0] * x + m[4] * y + m[8] * z + m[12] * w;
        out.y = m[1] * x + m[5] * y + m[9] * z + m[13] * w;
        out.z = m[2] * x + m[6] * y + m[10] * z + m[14] * w;
    }

    /**
     * Writes the inverse of this matrix into out; all zeros when it is singular.
     */
    void invert(float out[])
    {
        if (!Matrix.invertM(out, 0, m, 0))
            java.util.Arrays.fill(out, 0.0F);
    }

    private final float m[] = new float[16];
}
