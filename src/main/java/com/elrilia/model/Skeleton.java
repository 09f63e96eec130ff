package com.elrilia.model;

/**
 * Root of a joint hierarchy; AnimatedMesh keeps a field of this type, and the joints themselves
 * live in AnimatedMesh.joints.
 */
public class Skeleton
{
}
