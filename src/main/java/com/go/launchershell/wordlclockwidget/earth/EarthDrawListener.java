/*
 * Draw callback for an EarthSphere that runs once its texture is ready. It binds the sampler to
 * unit 0, uploads the matrices, light and darkness, points the attributes at the sphere's buffers
 * and draws the triangles.
 */
package com.go.launchershell.wordlclockwidget.earth;

import android.opengl.GLES20;

import com.jiubang.gl.b.ba;
import com.jiubang.gl.b.be;

class EarthDrawListener implements be {
   final EarthSphere earthSphere;

   EarthDrawListener(EarthSphere earthSphere) {
      this.earthSphere = earthSphere;
   }

   @Override
   public void a(long time, ba renderInfo) {
      // The null check must stay ahead of isTextureReady, which dereferences texture unchecked;
      // after EarthSphere.release() the texture is null and nothing is drawn.
      if(this.earthSphere.texture != null && this.earthSphere.isTextureReady(renderInfo)) {
         EarthShader shader = (EarthShader)renderInfo.e;
         if(shader != null) {
            if(shader.f()) {
               shader.setTexture(0);
               shader.setMVPMatrix(renderInfo.g, 0);
               // getModelMatrix returns null until GLMatrix.resetModelMatrix has run, so that call
               // must come before the first draw.
               shader.setModelMatrix(GLMatrix.getModelMatrix(), 0);
               shader.setLightPosition(this.earthSphere.lightX, this.earthSphere.lightY, this.earthSphere.lightZ, this.earthSphere.lightW);
               shader.setLightVector(GLMatrix.lightBuffer);
               // The darkness uniform is re-sent from the sphere's field on every draw.
               shader.setDarkness(this.earthSphere.darkness);
               // Stride 12 is three 4-byte floats; stride 8 is two. The normal of a sphere point is
               // its position, so the normals read the vertex buffer's three floats.
               GLES20.glVertexAttribPointer(shader.aPositionLocation, 3, GLES20.GL_FLOAT, false, 12, this.earthSphere.vertexBuffer);
               GLES20.glVertexAttribPointer(shader.aTexCoorLocation, 2, GLES20.GL_FLOAT, false, 8, this.earthSphere.texCoordBuffer);
               GLES20.glVertexAttribPointer(shader.aNormalLocation, 3, GLES20.GL_FLOAT, false, 12, this.earthSphere.vertexBuffer);
               // 3888 vertices give 1296 triangles.
               GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.earthSphere.vertexCount);
            }
         }
      }
   }
}
