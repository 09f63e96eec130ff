package com.elrilia.model;

/**
 * Rigid transform: a rotation r (row-major 3x3) then a translation t, so a point p maps to
 * r p + t. Starts as the identity.
 */
public class Transform
{

    public Transform()
    {
        r[0] = r[4] = r[8] = 1.0F;
    }

    public void set(Transform transform)
    {
        System.arraycopy(transform.r, 0, r, 0, 9);
        System.arraycopy(transform.t, 0, t, 0, 3);
    }

    /**
     * Becomes a pure translation by point.
     */
    public void setTranslation(Point point)
    {
        for (int i = 0; i < 9; i++)
            r[i] = i % 4 == 0 ? 1.0F : 0.0F;
        t[0] = point.x;
        t[1] = point.y;
        t[2] = point.z;
    }

    /**
     * Sets the rotation part from the Euler angles x, y, z in radians, as a MilkShape rotation key
     * holds them: r = Rz * Ry * Rx. The translation is kept.
     */
    public void setRotation(Point angles)
    {
        float sx = (float)Math.sin(angles.x), cx = (float)Math.cos(angles.x);
        float sy = (float)Math.sin(angles.y), cy = (float)Math.cos(angles.y);
        float sz = (float)Math.sin(angles.z), cz = (float)Math.cos(angles.z);
        r[0] = cy * cz;
        r[1] = sx * sy * cz - cx * sz;
        r[2] = cx * sy * cz + sx * sz;
        r[3] = cy * sz;
        r[4] = sx * sy * sz + cx * cz;
        r[5] = cx * sy * sz - sx * cz;
        r[6] = -sy;
        r[7] = sx * cy;
        r[8] = cx * cy;
    }

    /**
     * this = a * b (b applied first); a or b may be this.
     */
    public void multiply(Transform a, Transform b)
    {
        float nr[] = new float[9];
        float nt[] = new float[3];
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
                nr[i * 3 + j] = a.r[i * 3] * b.r[j] + a.r[i * 3 + 1] * b.r[3 + j] + a.r[i * 3 + 2] * b.r[6 + j];
            nt[i] = a.r[i * 3] * b.t[0] + a.r[i * 3 + 1] * b.t[1] + a.r[i * 3 + 2] * b.t[2] + a.t[i];
        }
        System.arraycopy(nr, 0, r, 0, 9);
        System.arraycopy(nt, 0, t, 0, 3);
    }

    /**
     * out = r in + t; out may be in.
     */
    public void transform(Point in, Point out)
    {
        out.set(r[0] * in.x + r[1] * in.y + r[2] * in.z + t[0], r[3] * in.x + r[4] * in.y + r[5] * in.z + t[1],
                r[6] * in.x + r[7] * in.y + r[8] * in.z + t[2]);
    }

    /**
     * The inverse of transform: out = transpose(r) (in - t).
     */
    public void inverseTransform(Point in, Point out)
    {
        float x = in.x - t[0];
        float y = in.y - t[1];
        float z = in.z - t[2];
        out.set(r[0] * x + r[3] * y + r[6] * z, r[1] * x + r[4] * y + r[7] * z, r[2] * x + r[5] * y + r[8] * z);
    }

    private final float r[] = new float[9];
    private final float t[] = new float[3];
}
