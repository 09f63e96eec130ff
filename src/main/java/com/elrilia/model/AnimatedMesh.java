/*
 * Holds a skinned, keyframe-animated triangle mesh and keeps one float buffer of its current pose
 * per face group for subclasses to draw. load has ModelLoader fill the arrays, writes texture
 * coordinates once, poses the mesh at time zero and fills the vertex buffers while measuring a
 * bounding box. advance or setFrame evaluate joint keyframes, chain each joint to its parent, skin
 * the vertices and mark positions dirty; rebuildBuffers then copies them into the buffers that
 * intersect also reads. Static scratch objects are shared by every instance, so helper results are
 * overwritten by the next call.
 */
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

public abstract class AnimatedMesh
    implements TextureListener, TextureLoadedListener
{

    /**
     * Scratch transform shared by every instance: getTranslation returns it, and the joint pass
     * overwrites it for each joint before copying the result into finalTransform.
     */
    static Transform tempTransform = new Transform();
    static Vector3Value tempPosition = new Vector3Value();
    static Vector3Value tempStart = new Vector3Value();
    static Vector3Value tempEnd = new Vector3Value();
    static Point tempRotation = new Point();
    /**
     * Four-slot scratch arrays filled by extractBoneWeights and read by skinVertex; in both of its
     * cases the four weights add up to 100.
     */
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
    /**
     * Filled by ModelLoader during load: face groups hold indices into faces, and each face holds
     * three indices into vertices.
     */
    public Vertex vertices[];
    public Face faces[];
    public FaceGroup faceGroups[];
    /**
     * A joint's parentIndex is -1 for a root; otherwise the parent must sit earlier in the array,
     * because posing reads the parent's finalTransform as already updated for this pose.
     */
    public Joint joints[];
    /**
     * currentTime is compared directly with keyframe times; load sets duration to frameCount /
     * frameRate, so 30 frames at 15 per unit give 2.0.
     */
    public float currentTime;
    public float duration;
    public float frameRate;
    public int frameCount;
    public String tag;
    public boolean visible;
    protected boolean listenerRegistered;
    /**
     * Shared textures made from bitmaps by setBitmaps or replaceBitmap; each is registered with
     * the texture manager and released before its slot is refilled.
     */
    protected BitmapTexture textures[];
    /**
     * Cleared by onTextureInvalidate; nothing in this class sets it back to true.
     */
    protected boolean texturesValid;
    protected int textureIds[];
    private String name;
    /**
     * One buffer per face group, rewritten by rebuildBuffers with nine floats per face (three
     * vertices of x, y, z); texture coordinates take six floats per face and are written only in
     * load.
     */
    protected FloatBuffer vertexBuffers[];
    protected FloatBuffer texCoordBuffers[];
    /**
     * True only while load's rebuildBuffers runs, so the bounding box describes the time-zero
     * pose.
     */
    protected boolean computingBounds;
    private float radius;
    private float width;
    private float height;
    private float depth;
    /**
     * Null until load succeeds, then one entry per face group, all true when listening;
     * createTextures reads it by texture index.
     */
    private boolean listenerFlags[];
    /**
     * Bounding-box corners and middle, computed once in load.
     */
    private Point maxCorner;
    private Point minCorner;
    private Point center;
    protected AnimationListener animationListener;
    /**
     * Set by posing and cleared by rebuildBuffers, which skips all work while it is false.
     */
    protected boolean vertexDirty;
    protected float animationWeight;
    protected int animationIndex;
    private LoopListener loopListener;
    public Skeleton skeletonRoot;
    protected int renderMode;
    protected int srcBlend;
    protected int dstBlend;

    public AnimatedMesh(boolean listenTextures)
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
        // With listenTextures set, the mesh listens for texture invalidation and its textures get
        // loaded callbacks.
        listenerRegistered = listenTextures;
        if (listenerRegistered)
            TextureManager.getInstance().registerTextureListener(this);
    }

    public void setAnimationListener(AnimationListener listener)
    {
        animationListener = listener;
    }

    public void setBitmaps(Bitmap bitmaps[])
    {
        createTextures(bitmaps);
    }

    public void setTextureIds(int ids[])
    {
        textureIds = ids;
    }

    public void setRenderMode(int mode)
    {
        renderMode = mode;
    }

    public void setAnimationState(int index, float weight)
    {
        animationIndex = index;
        animationWeight = weight;
    }

    /**
     * Ignored when no textures exist yet or i is out of range; holding this lock keeps the swap
     * from overlapping rebuildBuffers or release.
     */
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
     * A null result from createSharedTexture leaves the slot empty. Once load has set
     * listenerFlags, a replaced texture does not get the loaded listener.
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

    /**
     * Unregisters the texture and drops its bitmap but does not clear it; release does the full
     * teardown.
     */
    private void releaseTexture(BitmapTexture texture)
    {
        if (texture != null)
        {
            texture.unregister();
            texture.resetBitmap();
        }
    }

    /**
     * The array is sized on the first call only; later calls reuse it, so bitmaps needs at least
     * that many entries, and extra entries are ignored.
     */
    private void createTextures(Bitmap bitmaps[])
    {
        if (textures == null)
            textures = new BitmapTexture[bitmaps.length];
        for (int i = 0; i < textures.length; i++)
        {
            releaseTexture(textures[i]);
            textures[i] = BitmapTexture.createSharedTexture(bitmaps[i]);
            if (textures[i] != null)
            {
                textures[i].register();
                // Before load, listenerFlags is null and each new texture gets the loaded
                // listener; after load, the flag at that index decides.
                if (listenerRegistered)
                    if (listenerFlags == null)
                        textures[i].setLoadedListener(this);
                    else
                    if (listenerFlags[i])
                        textures[i].setLoadedListener(this);
            }
        }

    }

    /**
     * Only clears texturesValid; no texture is reloaded here.
     */
    public void onTextureInvalidate()
    {
        texturesValid = false;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public abstract void draw(GLCanvas canvas);

    /**
     * Returns false, with no buffers built, when ModelLoader fails (i is still zero then);
     * otherwise builds everything and returns true whether or not textures are being listened for.
     */
    public boolean load(InputStream in)
    {
        int i = 0;
        if ((new ModelLoader()).load(in, this))
        {
            currentTime = 0.0F;
            // A zero frameRate gives Infinity, or NaN when frameCount is also zero, since this is
            // float division.
            duration = frameCount / frameRate;
            vertexBuffers = new FloatBuffer[faceGroups.length];
            texCoordBuffers = new FloatBuffer[faceGroups.length];
            for (int j = 0; j < faceGroups.length; j++)
            {
                // Nine floats per face for positions and six for texture coordinates: a group of 4
                // faces gets 36 and 24.
                vertexBuffers[j] = IBufferFactory.newFloatBuffer(faceGroups[j].getIndexCount() * 3 * 3);
                texCoordBuffers[j] = IBufferFactory.newFloatBuffer(faceGroups[j].getIndexCount() * 3 * 2);
                for (int k = 0; k < faceGroups[j].getIndexCount(); k++)
                {
                    Face face = faces[faceGroups[j].getIndices()[k]];
                    for (int l = 0; l < 3; l++)
                    {
                        texCoordBuffers[j].put(face.getTexU()[l]);
                        texCoordBuffers[j].put(face.getTexV()[l]);
                    }
                }
                // Texture coordinates never change, so they are rewound once here and not
                // rewritten by rebuildBuffers.
                texCoordBuffers[j].rewind();
            }

            vertexDirty = true;
            // Poses joints and vertices at time zero so the buffers filled next hold real
            // positions.
            advance(0.0F);
            // Extreme starting corners let the first vertex set both: min starts at the largest
            // float and max at its negative.
            minCorner.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            maxCorner.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            computingBounds = true;
            // With computingBounds set, this pass also grows the box and derives radius, size and
            // center.
            rebuildBuffers();
            computingBounds = false;
            int count = getFaceGroupCount();
            // Sized only now, so textures created before load all got the loaded listener.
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

    public void setLoopListener(LoopListener listener)
    {
        loopListener = listener;
    }

    /**
     * Poses frame i without touching currentTime or the loop listener: time is duration /
     * frameCount * i, so duration 2.0 with 30 frames puts frame 15 at 1.0. The frame number is not
     * clamped; keyframe lookup clamps to the first or last key.
     */
    public void setFrame(int i)
    {
        float time = (duration / frameCount) * i;
        for (i = 0; i < joints.length; i++)
        {
            Joint joint = joints[i];
            Joint parent;
            Transform transform;
            // A joint with no keys keeps its absoluteTransform as its pose.
            if (joint.translationKeyCount == 0 && joint.rotationKeyCount == 0)
            {
                joint.finalTransform.set(joint.absoluteTransform);
            } else
            {
                // Translation and rotation from the keys fill the shared tempTransform, which is
                // then combined with the joint's localTransform and, for a child, with its
                // parent's finalTransform.
                transform = getTranslation(i, time);
                transform.setRotation(interpolateRotation(i, time));
                transform.multiply(joint.localTransform, transform);
                if (joint.parentIndex == -1)
                    joint.finalTransform.set(transform);
                else
                {
                    parent = joints[joint.parentIndex];
                    transform.multiply(parent.finalTransform, transform);
                    joint.finalTransform.set(transform);
                }
            }
        }

        validateJoints();
        i = vertices.length;
        for (int j = 0; j < i; j++)
        {
            Vertex vertex = vertices[j];
            // Vertices with bone id -1 follow no joint and return to their bind position.
            if (vertex.getBoneId() == -1)
                vertex.position.set(vertex.getBindPosition());
            else
                skinVertex(vertex);
        }

        vertexDirty = true;
    }

    /**
     * Passing the duration calls the loop listener and restarts at zero, dropping the overshoot:
     * duration 2.0, time 1.9, elapsed 0.3 gives 0, not 0.2. Landing exactly on the duration does
     * not wrap.
     */
    public void advance(float elapsed)
    {
        currentTime = currentTime + elapsed;
        if (currentTime > duration)
        {
            // The listener runs before currentTime resets, so it still sees the overshooting time.
            if (loopListener != null)
                loopListener.onLoop();
            currentTime = 0.0F;
        }
        // Same joint and vertex pass as setFrame, evaluated at currentTime.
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
                    Joint parent = joints[joint.parentIndex];
                    transform.multiply(parent.finalTransform, transform);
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

    /**
     * Sets only the translation of the shared tempTransform; the caller adds rotation afterwards.
     */
    private Transform getTranslation(int jointIndex, float time)
    {
        Transform transform = tempTransform;
        transform.setTranslation(interpolateVector(joints[jointIndex].translationKeys, time));
        return transform;
    }

    /**
     * Keys must be non-empty and sorted by time. A time at or before the first key takes the first
     * value, one after the last key the last value; otherwise it blends between the found key and
     * the one before. Example: keys at 0, 1, 2 and f = 1.5 give index 2 and factor 0.5. Returns the
     * shared tempPosition.
     */
    private Vector3Value interpolateVector(Keyframe keys[], float f)
    {
        Vector3Value result = tempPosition;
        int length = keys.length;
        int high = length - 1;
        int mid = (0 + high) / 2;
        int low = 0;
        int index;
        // binary search for the first keyframe at or after the given time
        while (true)
        {
            if (low < high)
            {
                float time = keys[mid].time;
                if (time < f)
                {
                    // Key mid is before f; if the next key is at or after f, that next key is the
                    // answer.
                    index = mid + 1;
                    if (index >= length)
                    {
                        // Every key is before f, so index = length selects the last value.
                        index = length;
                        break;
                    }
                    if (!(keys[index].time >= f))
                    {
                        // The next key is still before f, so search the upper half.
                        low = mid + 1;
                        mid = (low + high) / 2;
                        continue;
                    }
                    break;
                }
                if (time > f)
                {
                    // Key mid is after f; it is the answer when it is the first key or the key
                    // before it is before f.
                    int previous = mid - 1;
                    if (previous < 0)
                    {
                        index = 0;
                        break;
                    }
                    if (keys[previous].time < f)
                    {
                        index = mid;
                        break;
                    }
                    // Otherwise keep searching the lower half.
                    int next = (low + mid) / 2;
                    high = mid;
                    mid = next;
                    continue;
                }
            }
            // Reached when the range shrinks to one key or key mid equals f. With keys 0, 1, 2 and
            // f = 5 the range narrows to mid 2, key 2 is before 5, and index becomes 3 = length,
            // so the last value is used. A single key always ends here.
            index = keys[mid].time < f ? mid + 1 : mid;
            break;
        }
        if (index == 0)
        {
            result.set(keys[0].value);
        } else
        if (index == length)
        {
            result.set(keys[length - 1].value);
        } else
        {
            Keyframe nextKey = keys[index];
            Keyframe previousKey = keys[index - 1];
            // The factor runs from 0 at the earlier key to 1 at the later one; an exact hit on a
            // key past the first gives 1.
            float factor = (f - previousKey.time) / (nextKey.time - previousKey.time);
            Vector3Value end = tempEnd;
            // Key values are copied into tempStart and tempEnd before blending into tempPosition.
            Vector3Value start = tempStart;
            end.set(nextKey.value);
            start.set(previousKey.value);
            result.interpolate(start, end, factor);
        }
        return result;
    }

    private Point interpolateRotation(int jointIndex, float time)
    {
        return interpolateVector3(joints[jointIndex].rotationKeys, time);
    }

    /**
     * Linear scan for the first key at or after f, clamped to the first or last value outside the
     * key range. Returns the shared tempRotation.
     */
    private Point interpolateVector3(Keyframe keys[], float f)
    {
        int length = keys.length;
        int k;
        // Stops at the first key whose time is at least f; with keys 0, 1, 2 and f = 1.5 it stops
        // at k = 2.
        for (k = 0; k < length && keys[k].time < f; k++)
        {
        }
        Point result = tempRotation;
        if (k == 0)
        {
            result.set(keys[0].value.x, keys[0].value.y, keys[0].value.z);
        } else
        if (k == length)
        {
            result.set(keys[length - 1].value.x, keys[length - 1].value.y, keys[length - 1].value.z);
        } else
        {
            Keyframe nextKey = keys[k];
            Keyframe previousKey = keys[k - 1];
            float factor = (f - previousKey.time) / (nextKey.time - previousKey.time);
            // Unlike interpolateVector, blends the key values directly into tempRotation without
            // copying them first.
            result.interpolate(previousKey.value, nextKey.value, factor);
        }
        return result;
    }

    /**
     * Writes faces in group order, so triangle t in group i's buffer is face indices[t]; holding
     * the lock keeps this from overlapping replaceBitmap or release.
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
                    int indices[] = faceGroups[i].getIndices();
                    // Writing restarts at the start so each rebuild overwrites the previous pose.
                    vertexBuffers[i].position(0);
                    int k = 0;
                    while (k < indices.length) 
                    {
                        Face face = faces[indices[k]];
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
                    // Rewound so draw and intersect read from the first vertex.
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
                    // Cleared here as well, so later rebuilds leave the load-time bounds
                    // unchanged.
                    computingBounds = false;
                }
                vertexDirty = false;
            }
        }
        return;
    }

    /**
     * Each counted bone sends the bind position through its absoluteTransform.inverseTransform and
     * then its finalTransform.transform, and the results are summed, scaled by weight / 100.
     */
    private Point skinVertex(Vertex vertex)
    {
        int j = 0;
        Point point = vertex.position;
        extractBoneWeights(vertex, boneIndices, boneWeights);
        // Falls back to the bind position when the first bone is outside joints or currentTime is
        // negative.
        if (boneIndices[0] >= 0 && boneIndices[0] < joints.length && !(currentTime < 0.0F))
        {
            // count the leading bones that carry weight and exist
            int i = 0;
            int boneCount = 0;
            // Counting stops at the first zero weight or bad index, so bones after it are not
            // used.
            while (i < 4 && boneWeights[i] > 0 && boneIndices[i] >= 0 && boneIndices[i] < joints.length)
            {
                i++;
                boneCount++;
            }
            point.setZero();
            // Percentages become fractions: 60, 30, 10 become 0.6, 0.3, 0.1.
            for (i = 0; i < 4; i++)
                normalizedWeights[i] = boneWeights[i] * 0.01F;

            // Only reached when the first weight is not positive; the first bone then gets the
            // full weight.
            if (boneCount == 0)
            {
                boneCount = 1;
                normalizedWeights[0] = 1.0F;
            }
            for (; j < boneCount; j++)
            {
                Joint joint = joints[boneIndices[j]];
                Transform transform = joint.absoluteTransform;
                Point posed = tempResult;
                Point bind = tempInput;
                bind.set(vertex.getBindPosition());
                transform.inverseTransform(bind, tempLocal);
                joint.finalTransform.transform(tempLocal, posed);
                point.x += posed.x * normalizedWeights[j];
                point.y += posed.y * normalizedWeights[j];
                point.z += posed.z * normalizedWeights[j];
            }

            return point;
        }
        point.set(vertex.getBindPosition());
        return point;
    }

    /**
     * Bone slots get the vertex's main bone id, then three ids masked to 0–255, or 0 when boneIds
     * is null. Weights default to 100, 0, 0, 0.
     */
    private void extractBoneWeights(Vertex vertex, int bones[], int weights[])
    {
        bones[0] = vertex.getBoneId();
        if (vertex.boneIds == null)
        {
            for (int i = 0; i < 3; i++)
            {
                bones[i + 1] = 0;
            }

        } else
        {
            for (int j = 0; j < 3; j++)
            {
                bones[j + 1] = vertex.boneIds[j] & 0xff;
            }

        }
        weights[0] = 100;
        for (int k = 0; k < 3; k++)
        {
            weights[k + 1] = 0;
        }

        // Stored weights are used only when all three are nonzero, each masked to 0–255: 50, 30,
        // 10 give 50, 30, 10 and a fourth of 10.
        if (vertex.weights != null && vertex.weights[0] != 0 && vertex.weights[1] != 0 && vertex.weights[2] != 0)
        {
            int sum = 0;
            for (int l = 0; l < 3; l++)
            {
                weights[l] = vertex.weights[l] & 0xff;
                sum += weights[l];
            }

            // the last weight takes what remains of 100
            weights[3] = 100 - sum;
            return;
        }
    }

    /**
     * Returns the live center point, not a copy, so changing it changes this mesh's bounds.
     */
    public Point getCenter()
    {
        return center;
    }

    /**
     * Radius and sizes come from the time-zero pose in load; later animation does not update them.
     */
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

    /**
     * Needs both frames and at least one joint; hasJoints ignores frameCount.
     */
    public boolean isAnimated()
    {
        return frameCount > 0 && joints != null && joints.length > 0;
    }

    public boolean hasJoints()
    {
        return joints != null && joints.length > 0;
    }

    /**
     * Unregisters, clears and nulls each texture, then removes this mesh from the texture
     * manager's listeners, all under the same lock as rebuildBuffers.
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
     * After upload the texture's bitmap is dropped; when GraphicsConfig.recycleBitmaps is set it
     * is first handed to BitmapRecycler for deferred recycling. Textures of other types are
     * ignored.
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
            BitmapTexture bitmapTexture = (BitmapTexture)texture;
            BitmapRecycler.recycleBitmapDeferred(bitmapTexture.getBitmap());
            bitmapTexture.resetBitmap();
        }
    }

    /**
     * Tests each listed group's posed triangles against the ray and returns the last group hit,
     * not the nearest, or -1 for null or empty groups or no hit; invalid indices are skipped.
     * triangle needs three non-null vectors and receives the last hit triangle.
     */
    public int intersect(Ray ray, Vector3f triangle[], int groups[])
    {
        int hitGroup;
        if (groups != null && groups.length >= 1)
        {
            hitGroup = -1;
            for (int i = 0; i < groups.length; i++)
            {
                int group = groups[i];
                if (group >= 0 && group < faceGroups.length)
                {
                    // Reads positions as rebuildBuffers last wrote them, so a new pose can only be
                    // tested after that call.
                    vertexBuffers[group].position(0);
                    // Nine floats per triangle, so a limit of 36 gives 4 triangles.
                    int count = vertexBuffers[group].limit() / 3 / 3;
                    for (int l = 0; l < count; l++)
                    {
                        readVector3(vertexBuffers[group], tempVertexA);
                        readVector3(vertexBuffers[group], tempVertexB);
                        readVector3(vertexBuffers[group], tempVertexC);
                        if (ray.intersectTriangle(tempVertexA, tempVertexB, tempVertexC, tempHit))
                        {
                            triangle[0].set(tempVertexA);
                            triangle[1].set(tempVertexB);
                            triangle[2].set(tempVertexC);
                            hitGroup = group;
                        }
                    }

                    // readVector3 advanced the buffer, so it is rewound for the next reader.
                    vertexBuffers[group].position(0);
                }
            }

        } else
        {
            hitGroup = -1;
        }
        return hitGroup;
    }

    /**
     * Reads three floats at the buffer's position and advances it by three.
     */
    public void readVector3(FloatBuffer buffer, Vector3f out)
    {
        out.x = buffer.get();
        out.y = buffer.get();
        out.z = buffer.get();
    }

}
