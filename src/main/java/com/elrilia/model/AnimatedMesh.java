package com.elrilia.model;

import android.graphics.Bitmap;

import com.go.gl.graphics.BitmapRecycler;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.Texture;
import com.go.gl.graphics.TextureListener;
import com.go.gl.graphics.TextureLoadedListener;
import com.go.gl.graphics.TextureManager;
import com.go.gl.util.IBufferFactory;
import com.go.gl.util.Vector3f;
import com.go.gl.util.Vector4f;
import com.go.launchershell.common.graphics.config.GraphicsConfig;

import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * Skinned, keyframed mesh filled by ModelLoader, keeping per-face-group buffers of posed triangle
 * positions and texture coordinates. The static scratch objects are shared by every instance, so
 * animation work must not run on two threads at once.
 */
public abstract class AnimatedMesh
    implements TextureListener, TextureLoadedListener
{

    static Transform tempTransform = new Transform();
    static Vector3Value tempPosition = new Vector3Value();
    static Vector3Value tempStart = new Vector3Value();
    static Vector3Value tempEnd = new Vector3Value();
    static Point tempRotation = new Point();
    private static final int boneIndices[] = new int[4];
    private static final int boneWeights[] = new int[4];
    private static final float normalizedWeights[] = new float[4];
    static Point tempLocal = new Point();
    static Point tempResult = new Point();
    static Point tempInput = new Point();
    private static Vector3f tempVertexA = new Vector3f();
    private static Vector3f tempVertexB = new Vector3f();
    private static Vector3f tempVertexC = new Vector3f();
    private static Vector4f tempHit = new Vector4f();
    public Vertex vertices[];
    public Face faces[];
    public FaceGroup faceGroups[];
    public Joint joints[];
    public float currentTime;
    public float duration;
    public float frameRate;
    public int frameCount;
    public String tag;
    public boolean visible;
    protected boolean listenerRegistered;
    protected BitmapTexture textures[];
    protected boolean texturesValid;
    protected int textureIds[];
    private String name;
    protected FloatBuffer vertexBuffers[];
    protected FloatBuffer texCoordBuffers[];
    protected boolean computingBounds;
    private float radius;
    private float width;
    private float height;
    private float depth;
    private boolean listenerFlags[];
    private Point maxCorner;
    private Point minCorner;
    private Point center;
    protected AnimationListener animationListener;
    protected boolean vertexDirty;
    protected float animationWeight;
    protected int animationIndex;
    private LoopListener loopListener;
    public Skeleton skeletonRoot;
    protected int renderMode;
    protected int srcBlend;
    protected int dstBlend;

    public AnimatedMesh(boolean flag)
    {
        tag = "";
        visible = false;
        maxCorner = new Point();
        minCorner = new Point();
        center = new Point();
        vertexDirty = false;
        animationWeight = 1.0F;
        animationIndex = -1;
        renderMode = 0;
        srcBlend = 1;
        dstBlend = 771;
        // With the flag set, the mesh listens for texture invalidation and its textures get loaded
        // callbacks.
        listenerRegistered = flag;
        if (listenerRegistered)
            TextureManager.getInstance().registerTextureListener(this);
    }

    public void setAnimationListener(AnimationListener animationlistener)
    {
        animationListener = animationlistener;
    }

    public void setBitmaps(Bitmap abitmap[])
    {
        createTextures(abitmap);
    }

    public void setTextureIds(int ai[])
    {
        textureIds = ai;
    }

    public void setRenderMode(int i)
    {
        renderMode = i;
    }

    public void setAnimationState(int i, float f)
    {
        animationIndex = i;
        animationWeight = f;
    }

    public void replaceBitmap(int i, Bitmap bitmap)
    {
        synchronized (this)
        {
            if (textures != null && i >= 0 && i < textures.length)
                updateTexture(i, bitmap);
        }
        return;
    }

    /**
     * The old texture is released first. The loaded listener is attached only while listenerFlags
     * is null, which is before load has finished.
     */
    private void updateTexture(int i, Bitmap bitmap)
    {
        releaseTexture(textures[i]);
        textures[i] = BitmapTexture.createSharedTexture(bitmap);
        if (textures[i] != null)
        {
            textures[i].register();
            if (listenerRegistered && listenerFlags == null)
                textures[i].setLoadedListener(this);
        }
    }

    private void releaseTexture(BitmapTexture bitmaptexture)
    {
        if (bitmaptexture != null)
        {
            bitmaptexture.unregister();
            bitmaptexture.resetBitmap();
        }
    }

    /**
     * The array is sized on the first call only; later calls reuse it, so abitmap needs at least
     * that many entries, and extra entries are ignored.
     */
    private void createTextures(Bitmap abitmap[])
    {
        if (textures == null)
            textures = new BitmapTexture[abitmap.length];
        for (int i = 0; i < textures.length; i++)
        {
            releaseTexture(textures[i]);
            Bitmap bitmap = abitmap[i];
            textures[i] = BitmapTexture.createSharedTexture(bitmap);
            if (textures[i] != null)
            {
                textures[i].register();
                if (listenerRegistered)
                    if (listenerFlags == null)
                        textures[i].setLoadedListener(this);
                    else
                    if (listenerFlags[i])
                        textures[i].setLoadedListener(this);
            }
        }

    }

    public void onTextureInvalidate()
    {
        texturesValid = false;
    }

    public void setName(String s)
    {
        name = s;
    }

    public abstract void draw(GLCanvas glcanvas);

    /**
     * Returns false if ModelLoader fails. Texture coordinates are written once here; positions are
     * rewritten by rebuildBuffers.
     */
    public boolean load(InputStream inputstream)
    {
        int i = 0;
        if ((new ModelLoader()).load(inputstream, this))
        {
            currentTime = 0.0F;
            // Example: 30 frames at 15 fps give 2.0 seconds. A frameRate of 0 yields infinity or
            // NaN, not an exception.
            duration = (float)frameCount / frameRate;
            vertexBuffers = new FloatBuffer[faceGroups.length];
            texCoordBuffers = new FloatBuffer[faceGroups.length];
            for (int j = 0; j < faceGroups.length; j++)
            {
                // Each face holds three vertices of three floats, and two texture floats per
                // vertex; 10 faces give 90 and 60 floats.
                vertexBuffers[j] = IBufferFactory.newFloatBuffer(faceGroups[j].getIndexCount() * 3 * 3);
                texCoordBuffers[j] = IBufferFactory.newFloatBuffer(faceGroups[j].getIndexCount() * 3 * 2);
                for (int k = 0; k < faceGroups[j].getIndexCount(); k++)
                {
                    Face face = faces[faceGroups[j].getIndices()[k]];
                    for (int l = 0; l < 3; l++)
                    {
                        float f = face.getTexU()[l];
                        float f1 = face.getTexV()[l];
                        texCoordBuffers[j].put(f);
                        texCoordBuffers[j].put(f1);
                    }
                }
                texCoordBuffers[j].rewind();
            }

            vertexDirty = true;
            // Poses time zero before the rebuild so the bounds measure posed vertices.
            advance(0.0F);
            minCorner.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            maxCorner.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            computingBounds = true;
            rebuildBuffers();
            computingBounds = false;
            int count = getFaceGroupCount();
            listenerFlags = new boolean[count];
            if (listenerRegistered)
            {
                for (; i < count; i++)
                    listenerFlags[i] = true;

                return true;
            }
            return true;
        }
        return i != 0;
    }

    private void validateJoints()
    {
        if (!hasJoints())
        {
        }
    }

    public void setLoopListener(LoopListener looplistener)
    {
        loopListener = looplistener;
    }

    /**
     * Samples time duration / frameCount * i without moving currentTime; duration 2.0 with 30
     * frames puts frame 15 at 1.0. Joints are posed in array order, so a parent must precede its
     * children.
     */
    public void setFrame(int i)
    {
        float f = (duration / (float)frameCount) * (float)i;
        for (i = 0; i < joints.length; i++)
        {
            Joint joint = joints[i];
            Joint joint2;
            Transform transform;
            if (joint.translationKeyCount == 0 && joint.rotationKeyCount == 0)
            {
                joint.finalTransform.set(joint.absoluteTransform);
            } else
            {
                transform = getTranslation(i, f);
                transform.setRotation(interpolateRotation(i, f));
                transform.multiply(joint.localTransform, transform);
                if (joint.parentIndex == -1)
                    joint.finalTransform.set(transform);
                else
                {
                    joint2 = joints[joint.parentIndex];
                    transform.multiply(joint2.finalTransform, transform);
                    joint.finalTransform.set(transform);
                }
            }
        }

        validateJoints();
        i = vertices.length;
        for (int j = 0; j < i; j++)
        {
            Vertex vertex = vertices[j];
            if (vertex.getBoneId() == -1)
                vertex.position.set(vertex.getBindPosition());
            else
                skinVertex(vertex);
        }

        vertexDirty = true;
    }

    /**
     * Passing the duration calls the loop listener and restarts at zero, dropping the overshoot:
     * duration 2.0, time 1.9, f 0.3 gives 0, not 0.2. Landing exactly on the duration does not
     * wrap.
     */
    public void advance(float f)
    {
        currentTime = currentTime + f;
        if (currentTime > duration)
        {
            if (loopListener != null)
                loopListener.onLoop();
            currentTime = 0.0F;
        }
        for (int j = 0; j < joints.length; j++)
        {
            Joint joint = joints[j];
            Transform transform;
            if (joint.translationKeyCount == 0 && joint.rotationKeyCount == 0)
            {
                joint.finalTransform.set(joint.absoluteTransform);
            } else
            {
                transform = getTranslation(j, currentTime);
                transform.setRotation(interpolateRotation(j, currentTime));
                transform.multiply(joint.localTransform, transform);
                if (joint.parentIndex == -1)
                    joint.finalTransform.set(transform);
                else
                {
                    Joint joint2 = joints[joint.parentIndex];
                    transform.multiply(joint2.finalTransform, transform);
                    joint.finalTransform.set(transform);
                }
            }
        }

        validateJoints();
        int length = vertices.length;
        for (int i = 0; i < length; i++)
        {
            Vertex vertex = vertices[i];
            if (vertex.getBoneId() == -1)
                vertex.position.set(vertex.getBindPosition());
            else
                skinVertex(vertex);
        }

        vertexDirty = true;
    }

    private Transform getTranslation(int i, float f)
    {
        Vector3Value vector3value = interpolateVector(joints[i].translationKeys, f);
        Transform transform = tempTransform;
        transform.setTranslation(vector3value);
        return transform;
    }

    /**
     * Keys must be non-empty and sorted by time. A time at or before the first key takes the first
     * value, one after the last key the last value; otherwise it blends between the found key and
     * the one before. Example: keys at 0, 1, 2 and f = 1.5 give index 2 and factor 0.5. Returns the
     * shared tempPosition.
     */
    private Vector3Value interpolateVector(Keyframe keyframe[], float f)
    {
        Vector3Value vector3value = tempPosition;
        int length = keyframe.length;
        int high = length - 1;
        int mid = (0 + high) / 2;
        int low = 0;
        int index;
        // binary search for the first keyframe at or after the given time
        while (true)
        {
            if (low < high)
            {
                float time = keyframe[mid].time;
                if (time < f)
                {
                    index = mid + 1;
                    if (index >= length)
                    {
                        index = length;
                        break;
                    }
                    if (!(keyframe[index].time >= f))
                    {
                        low = mid + 1;
                        mid = (low + high) / 2;
                        continue;
                    }
                    break;
                }
                if (time > f)
                {
                    int previous = mid - 1;
                    if (previous < 0)
                    {
                        index = 0;
                        break;
                    }
                    if (keyframe[previous].time < f)
                    {
                        index = mid;
                        break;
                    }
                    int next = (low + mid) / 2;
                    high = mid;
                    mid = next;
                    continue;
                }
            }
            index = keyframe[mid].time < f ? mid + 1 : mid;
            break;
        }
        if (index == 0)
        {
            vector3value.set(keyframe[0].value);
        } else
        if (index == length)
        {
            vector3value.set(keyframe[length - 1].value);
        } else
        {
            Keyframe keyframe1 = keyframe[index];
            Keyframe keyframe3 = keyframe[index - 1];
            float f1 = keyframe1.time - keyframe3.time;
            float f2 = (f - keyframe3.time) / f1;
            Vector3Value end = tempEnd;
            Vector3Value start = tempStart;
            end.set(keyframe1.value);
            start.set(keyframe3.value);
            vector3value.interpolate(start, end, f2);
        }
        return vector3value;
    }

    private Point interpolateRotation(int i, float f)
    {
        return interpolateVector3(joints[i].rotationKeys, f);
    }

    /**
     * Linear scan for the first key at or after f, clamped to the first or last value outside the
     * key range. Returns the shared tempRotation.
     */
    private Point interpolateVector3(Keyframe keyframe[], float f)
    {
        int i = keyframe.length;
        int k;
        for (k = 0; k < i && keyframe[k].time < f; k++)
        {
        }
        Point point = tempRotation;
        if (k == 0)
        {
            point.set(keyframe[0].value.x, keyframe[0].value.y, keyframe[0].value.z);
        } else
        if (k == i)
        {
            point.set(keyframe[i - 1].value.x, keyframe[i - 1].value.y, keyframe[i - 1].value.z);
        } else
        {
            Keyframe keyframe1 = keyframe[k];
            Keyframe keyframe2 = keyframe[k - 1];
            float f1 = keyframe1.time - keyframe2.time;
            float f2 = (f - keyframe2.time) / f1;
            point.interpolate(keyframe2.value, keyframe1.value, f2);
        }
        return point;
    }

    /**
     * Runs only when vertexDirty, under the same lock as replaceBitmap and release. Positions are
     * written per group in face order, matching the texture coordinates built in load.
     */
    public void rebuildBuffers()
    {
        synchronized (this)
        {
            if (vertexDirty)
            {
                Vertex vertex;
                for (int i = 0; i < faceGroups.length;)
                {
                    int ai[] = faceGroups[i].getIndices();
                    vertexBuffers[i].position(0);
                    int k = 0;
                    while (k < ai.length) 
                    {
                        Face face = faces[ai[k]];
                        for (int j = 0; j < 3;)
                        {
                            vertex = vertices[face.getVertexIndices()[j]];
                            Point point = vertex.position;
                            vertexBuffers[i].put(point.x);
                            vertexBuffers[i].put(point.y);
                            vertexBuffers[i].put(point.z);
                            if (computingBounds)
                            {
                                minCorner.x = Math.min(minCorner.x, point.x);
                                minCorner.y = Math.min(minCorner.y, point.y);
                                minCorner.z = Math.min(minCorner.z, point.z);
                                maxCorner.x = Math.max(maxCorner.x, point.x);
                                maxCorner.y = Math.max(maxCorner.y, point.y);
                                maxCorner.z = Math.max(maxCorner.z, point.z);
                            }
                            j++;
                        }

                        k++;
                    }
                    vertexBuffers[i].position(0);
                    i++;
                }

                if (computingBounds)
                {
                    // Radius is half the box diagonal and center the box's middle: min
                    // (0,0,0) and max (2,2,1) give radius 1.5 and center (1,1,0.5).
                    radius = Point.distance(minCorner, maxCorner) * 0.5F;
                    width = maxCorner.x - minCorner.x;
                    height = maxCorner.y - minCorner.y;
                    depth = maxCorner.z - minCorner.z;
                    center.set(minCorner);
                    center.add(maxCorner);
                    center.scale(0.5F);
                    computingBounds = false;
                }
                vertexDirty = false;
            }
        }
        return;
    }

    /**
     * Blends up to four bones: the bind position is taken into each joint's bind space with the
     * inverse absolute transform, posed by finalTransform, and summed with percent weights scaled
     * by 0.01. Uses the bind position when the first bone index is out of range or currentTime is
     * negative.
     */
    private Point skinVertex(Vertex vertex)
    {
        int j = 0;
        Point point = vertex.position;
        extractBoneWeights(vertex, boneIndices, boneWeights);
        if (boneIndices[0] >= 0 && boneIndices[0] < joints.length && !(currentTime < 0.0F))
        {
            // count the leading bones that carry weight and exist
            int i = 0;
            int k = 0;
            // A zero weight in slot 1 drops slots 2 and 3 as well.
            while (i < 4 && boneWeights[i] > 0 && boneIndices[i] >= 0 && boneIndices[i] < joints.length)
            {
                i++;
                k++;
            }
            point.setZero();
            for (i = 0; i < 4; i++)
                normalizedWeights[i] = (float)boneWeights[i] * 0.01F;

            if (k == 0)
            {
                k = 1;
                normalizedWeights[0] = 1.0F;
            }
            for (; j < k; j++)
            {
                Joint joint = joints[boneIndices[j]];
                Transform transform = joint.absoluteTransform;
                Point point1 = tempResult;
                Point point2 = tempInput;
                point2.set(vertex.getBindPosition());
                transform.inverseTransform(point2, tempLocal);
                joint.finalTransform.transform(tempLocal, point1);
                point.x += point1.x * normalizedWeights[j];
                point.y += point1.y * normalizedWeights[j];
                point.z += point1.z * normalizedWeights[j];
            }

            return point;
        }
        point.set(vertex.getBindPosition());
        return point;
    }

    /**
     * The first bone comes from getBoneId, the others from boneIds read as unsigned bytes 0 to
     * 255, or 0 when absent. By default the first bone carries 100 percent.
     */
    private void extractBoneWeights(Vertex vertex, int ai[], int ai1[])
    {
        ai[0] = vertex.getBoneId();
        if (vertex.boneIds == null)
        {
            for (int i = 0; i < 3; i++)
            {
                ai[i + 1] = 0;
            }

        } else
        {
            for (int j = 0; j < 3; j++)
            {
                ai[j + 1] = vertex.boneIds[j] & 0xff;
            }

        }
        ai1[0] = 100;
        for (int k = 0; k < 3; k++)
        {
            ai1[k + 1] = 0;
        }

        // Explicit weights apply only when all three are non-zero. Example: 50, 30, 10 leave 10
        // for the fourth bone; a sum above 100 leaves a negative fourth weight, which the count in
        // skinVertex skips.
        if (vertex.weights != null && vertex.weights[0] != 0 && vertex.weights[1] != 0 && vertex.weights[2] != 0)
        {
            int i1 = 0;
            for (int l = 0; l < 3; l++)
            {
                ai1[l] = vertex.weights[l] & 0xff;
                i1 += ai1[l];
            }

            // the last weight takes what remains of 100
            ai1[3] = 100 - i1;
            return;
        }
    }

    public Point getBoundingBox()
    {
        return center;
    }

    public float getRadius()
    {
        return radius;
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public int getFaceGroupCount()
    {
        return faceGroups.length;
    }

    public boolean isAnimated()
    {
        return frameCount > 0 && joints != null && joints.length > 0;
    }

    public boolean hasJoints()
    {
        return joints != null && joints.length > 0;
    }

    /**
     * Clears every texture, then detaches from TextureManager whatever flag the constructor got.
     */
    public void release()
    {
        synchronized (this)
        {
            if (textures != null)
            {
                for (int i = 0; i < textures.length; i++)
                    if (textures[i] != null)
                    {
                        textures[i].unregister();
                        textures[i].clear();
                        textures[i] = null;
                    }

            }
            TextureManager.getInstance().unRegisterTextureListener(this);
        }
        return;
    }

    /**
     * Once uploaded, the bitmap is dropped; with recycleBitmaps it is first handed over for
     * deferred recycling, so it is read before resetBitmap.
     */
    public void onTextureLoaded(Texture texture)
    {
        if (!GraphicsConfig.recycleBitmaps)
        {
            if (texture != null && (texture instanceof BitmapTexture))
                ((BitmapTexture)texture).resetBitmap();
        } else
        if (texture != null && (texture instanceof BitmapTexture))
        {
            BitmapTexture bitmaptexture = (BitmapTexture)texture;
            BitmapRecycler.recycleBitmapDeferred(bitmaptexture.getBitmap());
            bitmaptexture.resetBitmap();
        }
    }

    /**
     * Tests each listed group's posed triangles against the ray and returns the last group hit,
     * not the nearest, or -1 for null or empty ai or no hit; invalid indices are skipped.
     * avector3f needs three non-null vectors and receives the last hit triangle.
     */
    public int intersect(Ray ray, Vector3f avector3f[], int ai[])
    {
        int k;
        if (ai != null && ai.length >= 1)
        {
            k = -1;
            for (int i = 0; i < ai.length; i++)
            {
                int j = ai[i];
                if (j >= 0 && j < faceGroups.length)
                {
                    vertexBuffers[j].position(0);
                    // Nine floats per triangle: a limit of 90 gives 10 triangles.
                    int count = vertexBuffers[j].limit() / 3 / 3;
                    for (int l = 0; l < count; l++)
                    {
                        readVector3(vertexBuffers[j], tempVertexA);
                        readVector3(vertexBuffers[j], tempVertexB);
                        readVector3(vertexBuffers[j], tempVertexC);
                        if (ray.intersectTriangle(tempVertexA, tempVertexB, tempVertexC, tempHit))
                        {
                            avector3f[0].set(tempVertexA);
                            avector3f[1].set(tempVertexB);
                            avector3f[2].set(tempVertexC);
                            k = j;
                        }
                    }

                    vertexBuffers[j].position(0);
                }
            }

        } else
        {
            k = -1;
        }
        return k;
    }

    public void readVector3(FloatBuffer floatbuffer, Vector3f vector3f)
    {
        vector3f.x = floatbuffer.get();
        vector3f.y = floatbuffer.get();
        vector3f.z = floatbuffer.get();
    }

}
