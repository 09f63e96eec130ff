/*
 * Parses the sections of a model file in file order, checks every stored index against its target
 * array's length, and builds Vertex, Face, FaceGroup and Joint objects. Unwanted records are read
 * past with skip, and fixed-size names are read with readString. The mesh fields are assigned only
 * after the joints are read, so a failure before that leaves the mesh untouched, while a failure
 * in the optional blocks returns false with the mesh already filled. readSubVersion tells a file
 * that ends before an optional block from one that goes on.
 */
package com.elrilia.model;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a MilkShape 3D binary model (.ms3d, version 3 or 4, little-endian) into an AnimatedMesh:
 * vertices, triangles, groups, animation rate and length, joints with their keys, and the
 * optional vertex extra block (three more bones and their weights). Normals, smoothing groups,
 * materials and comments are skipped.
 */
public class ModelLoader
{

    /**
     * Returns false on a bad header, an index out of range or a short file. The file may end
     * before either optional block.
     */
    public boolean load(InputStream stream, AnimatedMesh mesh)
    {
        // readSubVersion depends on this stream's readInt throwing EOFException at the end of
        // input.
        CountingDataInputStream in = new CountingDataInputStream(stream);
        try
        {
            // The first 10 bytes, cut at their first zero byte, must equal the expected header
            // text.
            if (!"MS3D000000".equals(readString(in, 10)))
                return false;
            int version = in.readInt();
            if (version != 3 && version != 4)
                return false;
            // Counts are unsigned 16-bit, so an array holds at most 65535 entries.
            Vertex vertices[] = new Vertex[in.readUnsignedShort()];
            for (int i = 0; i < vertices.length; i++)
            {
                // Vertex record: a flags byte, three floats, a bone id byte that is signed (so
                // 0xFF reads as -1), and a reference count byte, 15 bytes in all.
                in.readByte();
                float x = in.readFloat();
                float y = in.readFloat();
                float z = in.readFloat();
                vertices[i] = new Vertex(x, y, z, in.readByte());
                in.readByte();
            }
            Face faces[] = new Face[in.readUnsignedShort()];
            for (int i = 0; i < faces.length; i++)
            {
                // Face record: a flags short, three vertex indices, nine normal floats that are
                // skipped, three u and three v floats, then smoothing group and group index bytes
                // that are skipped.
                in.readShort();
                int indices[] = new int[3];
                float u[] = new float[3];
                float v[] = new float[3];
                // One bad index rejects the whole file; with 4 vertices only 0 to 3 pass.
                for (int j = 0; j < 3; j++)
                    if ((indices[j] = in.readUnsignedShort()) >= vertices.length)
                        return false;
                skip(in, 9 * 4);
                for (int j = 0; j < 3; j++)
                    u[j] = in.readFloat();
                for (int j = 0; j < 3; j++)
                    v[j] = in.readFloat();
                skip(in, 2);
                faces[i] = new Face(indices, u, v);
            }
            // Group record: flags, a 32-byte name, a counted list of face indices and a material
            // index byte, which is dropped.
            FaceGroup groups[] = new FaceGroup[in.readUnsignedShort()];
            for (int i = 0; i < groups.length; i++)
            {
                groups[i] = new FaceGroup();
                groups[i].setFlags(in.readByte());
                groups[i].setName(readString(in, 32));
                int indices[] = new int[in.readUnsignedShort()];
                for (int j = 0; j < indices.length; j++)
                    if ((indices[j] = in.readUnsignedShort()) >= faces.length)
                        return false;
                groups[i].setIndices(indices);
                in.readByte();
            }
            // Each material record is skipped as 361 bytes; for example, 2 materials skip 722
            // bytes.
            skip(in, in.readUnsignedShort() * 361);
            mesh.frameRate = in.readFloat();
            // The stored current time is read and dropped.
            in.readFloat();
            mesh.frameCount = in.readInt();
            Joint joints[] = readJoints(in);
            mesh.vertices = vertices;
            mesh.faces = faces;
            mesh.faceGroups = groups;
            mesh.joints = joints;
            // A file that ends right after the joints still loads.
            if (readSubVersion(in) < 0)
                return true;
            // comments: per group, material and joint (index, length, text), then the model's
            for (int k = 0; k < 3; k++)
                for (int n = in.readInt(); n > 0; n--)
                {
                    // Comment entry: an index that is ignored, then a length and that many bytes
                    // of text.
                    in.readInt();
                    skip(in, in.readInt());
                }
            // The model comment comes last: a nonzero flag, then a length and its text.
            if (in.readInt() != 0)
                skip(in, in.readInt());
            // Only vertex block sub-versions 1 to 3 are read; any other leaves boneIds and weights
            // null and still succeeds.
            int subVersion = readSubVersion(in);
            if (subVersion < 1 || subVersion > 3)
                return true;
            for (int i = 0; i < vertices.length; i++)
            {
                vertices[i].boneIds = new byte[3];
                vertices[i].weights = new byte[3];
                in.readFully(vertices[i].boneIds);
                in.readFully(vertices[i].weights);
                // Later sub-versions add 4 bytes per vertex for each step above 1; sub-version 3
                // skips 8.
                skip(in, (subVersion - 1) * 4);
            }
            return true;
        }
        catch (IOException e)
        {
            // Any read error, including a negative length from skip, ends as false.
            return false;
        }
    }

    /**
     * Parents are found by name among the joints before; rotation keys go to rotationKeys, position
     * keys to translationKeys. A joint keyed on one kind only gets one zero key of the other kind,
     * as AnimatedMesh interpolates both.
     */
    private Joint[] readJoints(CountingDataInputStream in) throws IOException
    {
        // Joint record: flags, name, parent name, rotation, position, the two key counts, then the
        // keys, each a float time and three floats.
        Joint joints[] = new Joint[in.readUnsignedShort()];
        for (int i = 0; i < joints.length; i++)
        {
            Joint joint = joints[i] = new Joint();
            in.readByte();
            joint.name = readString(in, 32);
            String parent = readString(in, 32);
            joint.parentIndex = -1;
            // Parents are searched only among earlier joints, so one named later stays a root
            // (-1); when names repeat, the last match wins.
            for (int j = 0; j < i; j++)
                if (joints[j].name.equals(parent))
                    joint.parentIndex = j;
            // Rotation comes first in the file, but setTranslation resets the rotation to
            // identity, so setRotation has to run after it.
            Point rotation = readVector(in);
            joint.localTransform.setTranslation(readVector(in));
            joint.localTransform.setRotation(rotation);
            // Relies on the parent being earlier, so its absoluteTransform is already final.
            if (joint.parentIndex == -1)
                joint.absoluteTransform.set(joint.localTransform);
            else
                joint.absoluteTransform.multiply(joints[joint.parentIndex].absoluteTransform, joint.localTransform);
            joint.finalTransform.set(joint.absoluteTransform);
            // The rotation key count comes before the translation key count.
            joint.rotationKeys = new Keyframe[in.readUnsignedShort()];
            joint.translationKeys = new Keyframe[in.readUnsignedShort()];
            for (int j = 0; j < joint.rotationKeys.length; j++)
                joint.rotationKeys[j] = new Keyframe(in.readFloat(), readVector(in));
            for (int j = 0; j < joint.translationKeys.length; j++)
                joint.translationKeys[j] = new Keyframe(in.readFloat(), readVector(in));
            // A joint with no keys of either kind keeps both arrays empty.
            if (joint.rotationKeys.length == 0 && joint.translationKeys.length > 0)
                joint.rotationKeys = new Keyframe[] { new Keyframe(0.0F, new Vector3Value()) };
            if (joint.translationKeys.length == 0 && joint.rotationKeys.length > 0)
                joint.translationKeys = new Keyframe[] { new Keyframe(0.0F, new Vector3Value()) };
            joint.rotationKeyCount = joint.rotationKeys.length;
            joint.translationKeyCount = joint.translationKeys.length;
        }
        return joints;
    }

    /**
     * Reads an optional block's sub-version; -1 when the file ends there instead.
     */
    private int readSubVersion(CountingDataInputStream in) throws IOException
    {
        // Only EOFException maps to -1; other read errors go on to load, which returns false.
        try
        {
            return in.readInt();
        }
        catch (EOFException e)
        {
            return -1;
        }
    }

    private Vector3Value readVector(CountingDataInputStream in) throws IOException
    {
        Vector3Value value = new Vector3Value();
        value.set(in.readFloat(), in.readFloat(), in.readFloat());
        return value;
    }

    /**
     * A fixed-size field holding text up to the first zero byte.
     */
    private String readString(CountingDataInputStream in, int length) throws IOException
    {
        // The text ends at the first zero byte; "abc" followed by zeros gives "abc", and a field
        // with no zero keeps all length bytes, one char per byte.
        byte bytes[] = new byte[length];
        in.readFully(bytes);
        int end = 0;
        while (end < length && bytes[end] != 0)
            end++;
        return new String(bytes, 0, end, "ISO-8859-1");
    }

    private void skip(CountingDataInputStream in, int count) throws IOException
    {
        // A negative length, which a bad length field can give, becomes an IOException so load
        // returns false.
        if (count < 0)
            throw new IOException("negative length");
        // The buffer holds at most 4096 bytes: a count of 10000 reads 4096, 4096 and then 1808; a
        // count of 0 reads nothing.
        byte buffer[] = new byte[Math.min(count, 4096)];
        for (; count > 0; count -= buffer.length)
            in.readFully(buffer, 0, Math.min(count, buffer.length));
    }
}
