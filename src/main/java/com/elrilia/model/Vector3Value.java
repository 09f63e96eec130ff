package com.elrilia.model;

/**
 * The value of a keyframe: a translation, or Euler angles for a rotation key.
 */
public class Vector3Value extends Point
{
}
