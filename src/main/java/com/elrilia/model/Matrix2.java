package com.elrilia.model;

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
        for (int col = 0; col < 4; col++)
            for (int row = 0; row < 4; row++)
                for (int k = 0; k < 4; k++)
                    result[col * 4 + row] += m[k * 4 + row] * matrix.m[col * 4 + k];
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
     * Writes the inverse of this affine matrix into out; all zeros when it is singular.
     */
    void invert(float out[])
    {
        float a = m[0], b = m[4], c = m[8], d = m[1], e = m[5], f = m[9], g = m[2], h = m[6], i = m[10];
        float det = a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g);
        java.util.Arrays.fill(out, 0.0F);
        if (det == 0.0F)
            return;
        float s = 1.0F / det;
        out[0] = (e * i - f * h) * s;
        out[4] = (c * h - b * i) * s;
        out[8] = (b * f - c * e) * s;
        out[1] = (f * g - d * i) * s;
        out[5] = (a * i - c * g) * s;
        out[9] = (c * d - a * f) * s;
        out[2] = (d * h - e * g) * s;
        out[6] = (b * g - a * h) * s;
        out[10] = (a * e - b * d) * s;
        for (int row = 0; row < 3; row++)
            out[12 + row] = -(out[row] * m[12] + out[4 + row] * m[13] + out[8 + row] * m[14]);
        out[15] = 1.0F;
    }

    private final float m[] = new float[16];
}
