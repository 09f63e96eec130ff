/*
 * Wraps the cloud shader program: it keeps its uniform and attribute locations and uploads
 * matrices and the sampler unit. Construction also writes shared camera state into ViewConfig and
 * GLMatrix: aspect, frustum, eye and light position.
 */
package com.go.launchershell.wordlclockwidget.earth;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.jiubang.gl.b.at;
import com.jiubang.gl.b.m;

public class CloudShader extends at {
   int uMVPMatrixLocation;
   int uMMatrixLocation;
   int aPositionLocation;
   int aNormalLocation;
   int aTexCoorLocation;
   int sTextureLocation;

   public CloudShader(Resources resources, String vertexShader, String fragmentShader) {
      super(resources, "cloud.vert", "cloud.frag");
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
      this.sTextureLocation = this.a("sTexture");
      m.a("==ss==");
      return true;
   }

   @Override
   protected void c() {
      GLES20.glEnableVertexAttribArray(this.aPositionLocation);
      GLES20.glEnableVertexAttribArray(this.aTexCoorLocation);
      GLES20.glEnableVertexAttribArray(this.aNormalLocation);
   }

   public void setMVPMatrix(float[] matrix, int offset) {
      GLES20.glUniformMatrix4fv(this.uMVPMatrixLocation, 1, false, matrix, offset);
   }

   public void setModelMatrix(float[] matrix, int offset) {
      GLES20.glUniformMatrix4fv(this.uMMatrixLocation, 1, false, matrix, offset);
   }

   private void setupCamera(Resources resources, int width, int height) {
      // 480 / 800 gives 0.6, so the frustum spans x from -0.6 to 0.6 and y from -1 to 1, with
      // depth 4 to 100. With the eye at z = 10 looking at the origin, points with z above 6 are
      // clipped.
      ViewConfig.aspectRatio = (float)width / (float)height;
      GLMatrix.setFrustum(-ViewConfig.aspectRatio, ViewConfig.aspectRatio, -1.0F, 1.0F, 4.0F, 100.0F);
      GLMatrix.setLookAt(0.0F, 0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
      GLMatrix.setLightPosition(100.0F, 5.0F, 0.0F);
   }

   public void setTexture(int textureUnit) {
      GLES20.glUniform1i(this.sTextureLocation, textureUnit);
   }
}
