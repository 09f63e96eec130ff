/*
 * Wraps the earth shader program. It records uniform and attribute locations, enables the
 * position, texture and normal attribute arrays, and uploads matrices, the sun light vector, a
 * darkness value and the texture unit. Construction also writes shared camera state into
 * ViewConfig and GLMatrix: aspect 0.6, frustum depth 4 to 100, eye at z = 10 and light at (100, 5,
 * 0). These are the same values CloudShader writes, so whichever shader is built last leaves the
 * same state.
 */
package com.go.launchershell.wordlclockwidget.earth;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.jiubang.gl.b.at;
import com.jiubang.gl.b.m;

import java.nio.FloatBuffer;

public class EarthShader extends at {
   int uMVPMatrixLocation;
   int uMMatrixLocation;
   int aPositionLocation;
   int aNormalLocation;
   int aTexCoorLocation;
   int uLightLocationSunLocation;
   int sTextureDayLocation;
   int darkLocation;

   public EarthShader(Resources resources, String vertexShader, String fragmentShader) {
      super(resources, "vertex_earth.vert", "frag_earth.frag");
      this.setupCamera(resources, 480, 800);
   }

   @Override
   protected boolean b() {
      m.a("==ss==");
      // Each int kept here is later passed as a location to a glUniform call, or as an attribute
      // index to glEnableVertexAttribArray and glVertexAttribPointer.
      this.uMVPMatrixLocation = this.a("uMVPMatrix");
      m.a("==ss==");
      this.uMMatrixLocation = this.a("uMMatrix");
      m.a("==ss==");
      this.aPositionLocation = this.b("aPosition");
      m.a("==ss==");
      this.aNormalLocation = this.b("aNormal");
      m.a("==ss==");
      this.aTexCoorLocation = this.b("aTexCoor");
      m.a("==ss==");
      this.uLightLocationSunLocation = this.a("uLightLocationSun");
      m.a("==ss==");
      this.sTextureDayLocation = this.a("sTextureDay");
      m.a("==ss==");
      this.darkLocation = this.a("dark");
      return true;
   }

   @Override
   protected void c() {
      GLES20.glEnableVertexAttribArray(this.aPositionLocation);
      GLES20.glEnableVertexAttribArray(this.aTexCoorLocation);
      GLES20.glEnableVertexAttribArray(this.aNormalLocation);
   }

   public void setLightPosition(float x, float y, float z, float w) {
   }

   public void setLightVector(FloatBuffer lightBuffer) {
      // glUniform3fv with count 1 reads three floats from the buffer's current position, which
      // GLMatrix.setLightPosition leaves at 0.
      GLES20.glUniform3fv(this.uLightLocationSunLocation, 1, lightBuffer);
   }

   public void setDarkness(float darkness) {
      // Like every glUniform call, this writes to whichever program is currently in use.
      GLES20.glUniform1f(this.darkLocation, darkness);
   }

   public void setMVPMatrix(float[] matrix, int offset) {
      GLES20.glUniformMatrix4fv(this.uMVPMatrixLocation, 1, false, matrix, offset);
   }

   public void setModelMatrix(float[] matrix, int offset) {
      GLES20.glUniformMatrix4fv(this.uMMatrixLocation, 1, false, matrix, offset);
   }

   private void setupCamera(Resources resources, int width, int height) {
      ViewConfig.aspectRatio = (float)width / (float)height;
      GLMatrix.setFrustum(-ViewConfig.aspectRatio, ViewConfig.aspectRatio, -1.0F, 1.0F, 4.0F, 100.0F);
      GLMatrix.setLookAt(0.0F, 0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
      GLMatrix.setLightPosition(100.0F, 5.0F, 0.0F);
   }

   public void setTexture(int textureUnit) {
      GLES20.glUniform1i(this.sTextureDayLocation, textureUnit);
   }
}
