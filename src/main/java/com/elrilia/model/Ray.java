package com.elrilia.model;

import com.go.gl.util.Vector3f;
import com.go.gl.util.Vector4f;

/**
 * A half-line from origin along a unit direction.
 */
public class Ray
{

    public void setOrigin(float x, float y, float z)
    {
        origin.set(x, y, z);
    }

    /**
     * Points the ray from its origin through (x, y, z); set the origin first.
     */
    public void setTarget(float x, float y, float z)
    {
        direction.set(x - origin.x, y - origin.y, z - origin.z);
        normalize(direction);
    }

    /**
     * True when some point of the ray lies within radius of center.
     */
    public boolean intersectsSphere(Vector3f center, float radius)
    {
        float ox = center.x - origin.x, oy = center.y - origin.y, oz = center.z - origin.z;
        float t = Math.max(0.0F, ox * direction.x + oy * direction.y + oz * direction.z);
        float dx = ox - direction.x * t, dy = oy - direction.y * t, dz = oz - direction.z * t;
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * Writes into out this ray taken back through matrix: matrix maps model space to this ray's
     * space, out is in model space. A singular matrix gives a ray that hits nothing.
     */
    public void transform(Matrix2 matrix, Ray out)
    {
        float inverse[] = new float[16];
        matrix.invert(inverse);
        float x = origin.x, y = origin.y, z = origin.z;
        out.origin.set(inverse[0] * x + inverse[4] * y + inverse[8] * z + inverse[12],
                inverse[1] * x + inverse[5] * y + inverse[9] * z + inverse[13],
                inverse[2] * x + inverse[6] * y + inverse[10] * z + inverse[14]);
        x = direction.x;
        y = direction.y;
        z = direction.z;
        out.direction.set(inverse[0] * x + inverse[4] * y + inverse[8] * z,
                inverse[1] * x + inverse[5] * y + inverse[9] * z,
                inverse[2] * x + inverse[6] * y + inverse[10] * z);
        normalize(out.direction);
    }

    /**
     * Two-sided ray/triangle test (Moller-Trumbore). On a hit, hit gets the point in x, y, z and
     * its distance along the ray in w.
     */
    public boolean intersectTriangle(Vector3f a, Vector3f b, Vector3f c, Vector4f hit)
    {
        float e1x = b.x - a.x, e1y = b.y - a.y, e1z = b.z - a.z;
        float e2x = c.x - a.x, e2y = c.y - a.y, e2z = c.z - a.z;
        float px = direction.y * e2z - direction.z * e2y;
        float py = direction.z * e2x - direction.x * e2z;
        float pz = direction.x * e2y - direction.y * e2x;
        float det = e1x * px + e1y * py + e1z * pz;
        if (Math.abs(det) < 1e-12F)
            return false;
        float sx = origin.x - a.x, sy = origin.y - a.y, sz = origin.z - a.z;
        float u = (sx * px + sy * py + sz * pz) / det;
        if (u < 0.0F || u > 1.0F)
            return false;
        float qx = sy * e1z - sz * e1y, qy = sz * e1x - sx * e1z, qz = sx * e1y - sy * e1x;
        float v = (direction.x * qx + direction.y * qy + direction.z * qz) / det;
        if (v < 0.0F || u + v > 1.0F)
            return false;
        float t = (e2x * qx + e2y * qy + e2z * qz) / det;
        if (t < 0.0F)
            return false;
        hit.x = origin.x + direction.x * t;
        hit.y = origin.y + direction.y * t;
        hit.z = origin.z + direction.z * t;
        hit.w = t;
        return true;
    }

    private static void normalize(Point point)
    {
        float length = (float)Math.sqrt(point.x * point.x + point.y * point.y + point.z * point.z);
        if (length > 0.0F)
            point.scale(1.0F / length);
    }

    private final Point origin = new Point();
    private final Point direction = new Point();
}
