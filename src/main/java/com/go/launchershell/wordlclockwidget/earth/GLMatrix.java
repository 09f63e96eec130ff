/*
 * Static holder for shared rendering state: a model rotation matrix, projection and view matrices,
 * the eye position and the light position. The eye and light positions are also copied into direct
 * float buffers, and EarthShader uploads the light one. The shaders' camera setup fills most of
 * this state. resetModelMatrix must run before getModelMatrix returns anything but null.
 */
package com.go.launchershell.wordlclockwidget.earth;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

public class GLMatrix {
   private static float[] rotationMatrix;
   private static float[] projectionMatrix = new float[16];
   private static float[] viewMatrix = new float[16];
   public static FloatBuffer eyeBuffer;
   public static float[] lightPosition = new float[]{0.0F, 0.0F, 0.0F};
   public static FloatBuffer lightBuffer;
   public static Stack matrixStack = new Stack();

   public static void resetModelMatrix() {
      rotationMatrix = new float[16];
      // A rotation of 0 degrees gives the identity matrix, so the model starts unrotated.
      Matrix.setRotateM(rotationMatrix, 0, 0.0F, 1.0F, 0.0F, 0.0F);
   }

   public static void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
      Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
      float[] eye = new float[]{eyeX, eyeY, eyeZ};
      ByteBuffer eyeBytes = ByteBuffer.allocateDirect(eye.length * 4);
      eyeBytes.order(ByteOrder.nativeOrder());
      // Each call allocates a fresh three-float buffer that replaces any earlier one.
      eyeBuffer = eyeBytes.asFloatBuffer();
      eyeBuffer.put(eye);
      ((Buffer)eyeBuffer).position(0);
   }

   public static void setFrustum(float left, float right, float bottom, float top, float near, float far) {
      Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
   }

   public static float[] getModelMatrix() {
      return rotationMatrix;
   }

   public static void setLightPosition(float x, float y, float z) {
      lightPosition[0] = x;
      lightPosition[1] = y;
      lightPosition[2] = z;
      // lightPosition is reused, but lightBuffer is reallocated on every call and left at position
      // 0 for glUniform3fv.
      ByteBuffer lightBytes = ByteBuffer.allocateDirect(lightPosition.length * 4);
      lightBytes.order(ByteOrder.nativeOrder());
      lightBuffer = lightBytes.asFloatBuffer();
      lightBuffer.put(lightPosition);
      ((Buffer)lightBuffer).position(0);
   }
}
