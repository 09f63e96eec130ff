/*
 * Builds a textured sphere mesh for a cloud layer and draws it through the GL canvas. The
 * constructor creates the CloudShader, loads the cloud bitmap into a texture, fills the direct
 * vertex and texture-coordinate buffers, and passes the layer to bn.a().a. draw() hands the canvas
 * a ba carrying the shader and a CloudDrawListener, which reads vertexBuffer, texCoordBuffer,
 * vertexCount and texture from this object. release() passes the layer to bn.a().b, frees the
 * texture and clears the shader, after which draw() does nothing.
 */
package com.go.launchershell.wordlclockwidget.earth;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.jiubang.gl.b.ba;
import com.jiubang.gl.b.be;
import com.jiubang.gl.b.bj;
import com.jiubang.gl.b.bl;
import com.jiubang.gl.b.bn;
import com.jiubang.gl.b.h;
import com.jiubang.gl.b.q;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CloudLayer implements bl {
   private CloudShader shader = null;
   FloatBuffer vertexBuffer;
   FloatBuffer texCoordBuffer;
   int vertexCount = 0;
   float[] eyeVector = new float[3];
   bj texture;
   private final be drawCallback = new CloudDrawListener(this);

   public CloudLayer(Context context, float diameter) {
      // Building the shader also runs its camera setup, which allocates GLMatrix.eyeBuffer; draw()
      // writes into that buffer, so the shader must exist before the first draw.
      this.shader = new CloudShader(context.getResources(), "cloud.vert", "cloud.frag");
      this.loadTexture(context.getResources());
      this.buildVertices(diameter);
      bn.a().a(this);
   }

   @Override
   public void c_() {
      // c_ is forwarded to the shader and the texture, skipping whichever release() has already
      // cleared.
      if(this.shader != null) {
         this.shader.c_();
      }

      if(this.texture != null) {
         this.texture.c_();
      }

   }

   public void draw(q canvas) {
      if(this.shader != null) {
         ba renderInfo = ba.a();
         // CloudDrawListener casts renderInfo.e back to CloudShader, so the object stored here
         // must stay a CloudShader.
         renderInfo.e = this.shader;
         canvas.a(renderInfo);
         canvas.a(this.eyeVector);
         // eyeBuffer holds exactly three floats, so the rewind after this put is what lets the
         // next draw write again instead of overflowing.
         GLMatrix.eyeBuffer.put(this.eyeVector);
         ((Buffer)GLMatrix.eyeBuffer).position(0);
         canvas.a(this.drawCallback, renderInfo);
      }

   }

   // Builds a sphere as triangles in 10 degree steps of latitude and longitude.
   private void buildVertices(float diameter) {
      ArrayList vertices = new ArrayList();
      float latitude = 90.0F;

      while(latitude > -90.0F) {
         float longitude = 360.0F;

         while(longitude > 0.0F) {
            // With diameter 2 the radius is 1. At latitude 90 the ring radius cos 90° is about 0,
            // so every top-row cell collapses toward the pole (0, 1, 0). At latitude 0, longitude
            // 90 the point is about (0, 0, 1).
            float radius = diameter * 0.5F;
            double ringRadius0 = radius * Math.cos(Math.toRadians(latitude));
            float x0 = (float)(Math.cos(Math.toRadians(longitude)) * ringRadius0);
            float z0 = (float)(ringRadius0 * Math.sin(Math.toRadians(longitude)));
            float y0 = (float)(radius * Math.sin(Math.toRadians(latitude)));
            double ringRadius1 = radius * Math.cos(Math.toRadians(latitude - 10.0F));
            float x1 = (float)(Math.cos(Math.toRadians(longitude)) * ringRadius1);
            float z1 = (float)(ringRadius1 * Math.sin(Math.toRadians(longitude)));
            float y1 = (float)(radius * Math.sin(Math.toRadians(latitude - 10.0F)));
            double ringRadius2 = radius * Math.cos(Math.toRadians(latitude - 10.0F));
            float x2 = (float)(Math.cos(Math.toRadians(longitude - 10.0F)) * ringRadius2);
            float z2 = (float)(ringRadius2 * Math.sin(Math.toRadians(longitude - 10.0F)));
            float y2 = (float)(radius * Math.sin(Math.toRadians(latitude - 10.0F)));
            double ringRadius3 = radius * Math.cos(Math.toRadians(latitude));
            float x3 = (float)(Math.cos(Math.toRadians(longitude - 10.0F)) * ringRadius3);
            float z3 = (float)(ringRadius3 * Math.sin(Math.toRadians(longitude - 10.0F)));
            float y3 = (float)(radius * Math.sin(Math.toRadians(latitude)));
            // Each 10 by 10 degree cell adds two triangles, (v0, v1, v3) and (v3, v1, v2). v0 and
            // v3 lie on the upper latitude and v1 and v2 on the lower one. The latitude loop runs
            // 18 times, from 90 down to -80, and the longitude loop 36 times, from 360 down to 10.
            vertices.add(Float.valueOf(x0));
            vertices.add(Float.valueOf(y0));
            vertices.add(Float.valueOf(z0));
            vertices.add(Float.valueOf(x1));
            vertices.add(Float.valueOf(y1));
            vertices.add(Float.valueOf(z1));
            vertices.add(Float.valueOf(x3));
            vertices.add(Float.valueOf(y3));
            vertices.add(Float.valueOf(z3));
            vertices.add(Float.valueOf(x3));
            vertices.add(Float.valueOf(y3));
            vertices.add(Float.valueOf(z3));
            vertices.add(Float.valueOf(x1));
            vertices.add(Float.valueOf(y1));
            vertices.add(Float.valueOf(z1));
            vertices.add(Float.valueOf(x2));
            vertices.add(Float.valueOf(y2));
            vertices.add(Float.valueOf(z2));
            longitude -= 10.0F;
         }

         latitude -= 10.0F;
      }

      // Three floats make one vertex, and this count is what the draw listener passes to
      // glDrawArrays.
      this.vertexCount = vertices.size() / 3;
      float[] vertexArray = new float[this.vertexCount * 3];

      for(int index = 0; index < vertices.size(); ++index) {
         vertexArray[index] = ((Float)vertices.get(index)).floatValue();
      }

      // GL reads vertex data from native memory, so the buffer must be direct and in native byte
      // order, at four bytes per float.
      ByteBuffer vertexBytes = ByteBuffer.allocateDirect(vertexArray.length * 4);
      vertexBytes.order(ByteOrder.nativeOrder());
      this.vertexBuffer = vertexBytes.asFloatBuffer();
      this.vertexBuffer.put(vertexArray);
      ((Buffer)this.vertexBuffer).position(0);
      // 36 columns and 18 rows match the longitude and latitude loop counts, so texture-coordinate
      // pair k belongs to vertex k; changing the 10 degree step requires changing these too.
      float[] texCoords = this.buildTexCoords(36, 18);
      ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(texCoords.length * 4);
      texCoordBytes.order(ByteOrder.nativeOrder());
      this.texCoordBuffer = texCoordBytes.asFloatBuffer();
      this.texCoordBuffer.put(texCoords);
      ((Buffer)this.texCoordBuffer).position(0);
   }

   // Two triangles of texture coordinates per grid cell.
   private float[] buildTexCoords(int columns, int rows) {
      float[] coords = new float[columns * rows * 6 * 2];
      float cellWidth = 1.0F / columns;
      float cellHeight = 1.0F / rows;
      int index = 0;

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            // s rises as longitude falls from 360 and t rises as latitude falls from 90; for
            // example, column 9, row 9 gives s = 0.25, t = 0.5.
            float s = column * cellWidth;
            float t = row * cellHeight;
            coords[index++] = s;
            coords[index++] = t;
            coords[index++] = s;
            coords[index++] = t + cellHeight;
            coords[index++] = s + cellWidth;
            coords[index++] = t;
            coords[index++] = s + cellWidth;
            coords[index++] = t;
            coords[index++] = s;
            coords[index++] = t + cellHeight;
            coords[index++] = s + cellWidth;
            coords[index++] = t + cellHeight;
         }
      }

      return coords;
   }

   private void loadTexture(Resources resources) {
      this.texture = h.a(((BitmapDrawable)resources.getDrawable(R.drawable.cloud)).getBitmap());
   }

   boolean isTextureReady(ba renderInfo) {
      return this.texture.b();
   }

   public void release() {
      bn.a().b(this);
      if(this.texture != null) {
         this.texture.j();
         this.texture.f();
         // A null texture makes CloudDrawListener skip drawing, because it checks for null before
         // calling isTextureReady.
         this.texture = null;
      }

      this.shader = null;
   }
}
