package com.go.launchershell.wordlclockwidget.earth;

import android.opengl.GLES20;

import com.jiubang.gl.b.ba;
import com.jiubang.gl.b.be;

/**
 * Issues the GL draw for a CloudLayer, using the shader that CloudLayer.draw() put in
 * renderInfo.e.
 */
class CloudDrawListener implements be {
   final CloudLayer cloudLayer;

   CloudDrawListener(CloudLayer cloudLayer) {
      this.cloudLayer = cloudLayer;
   }

   @Override
   public void a(long time, ba renderInfo) {
      if(this.cloudLayer.texture != null && this.cloudLayer.isTextureReady(renderInfo)) {
         // renderInfo.e must hold a CloudShader, or this cast throws.
         CloudShader shader = (CloudShader)renderInfo.e;
         if(shader != null) {
            if(shader.f()) {
               shader.setTexture(0);
               shader.setMVPMatrix(renderInfo.g, 0);
               shader.setModelMatrix(GLMatrix.getModelMatrix(), 0);
               // Stride 12 is three 4-byte floats; stride 8 is two. The normal of a sphere point is
               // its position, so the normals read the vertex buffer's three floats.
               GLES20.glVertexAttribPointer(shader.aPositionLocation, 3, GLES20.GL_FLOAT, false, 12, this.cloudLayer.vertexBuffer);
               GLES20.glVertexAttribPointer(shader.aTexCoorLocation, 2, GLES20.GL_FLOAT, false, 8, this.cloudLayer.texCoordBuffer);
               GLES20.glVertexAttribPointer(shader.aNormalLocation, 3, GLES20.GL_FLOAT, false, 12, this.cloudLayer.vertexBuffer);
               // 3888 vertices give 1296 triangles.
               GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.cloudLayer.vertexCount);
            }
         }
      }
   }
}
