/*
 * Builds the earth as a textured sphere mesh and draws it through the GL canvas with an
 * EarthShader. The constructor creates the shader, passes it to bn.a().a, loads the earth bitmap
 * into a texture and fills the direct vertex and texture-coordinate buffers. draw() hands the
 * canvas a ba carrying the shader and an EarthDrawListener, which reads the buffers, vertexCount,
 * texture, light fields and darkness from this object. release() passes the shader to bn.a().b and
 * frees the texture, after which the listener draws nothing.
 */
package com.go.launchershell.wordlclockwidget.earth;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.jiubang.gl.b.ba;
import com.jiubang.gl.b.be;
import com.jiubang.gl.b.bl;
import com.jiubang.gl.b.bn;
import com.jiubang.gl.b.h;
import com.jiubang.gl.b.q;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class EarthSphere implements bl {
   private EarthShader shader = null;
   FloatBuffer vertexBuffer;
   FloatBuffer texCoordBuffer;
   int vertexCount = 0;
   float[] eyeVector = new float[3];
   h texture;
   /**
    * These light components are read by EarthDrawListener; this class never writes them, so they
    * start at 0.
    */
   float lightX;
   float lightY;
   float lightZ;
   float lightW;
   float darkness;
   private final be drawCallback = new EarthDrawListener(this);

   public EarthSphere(Context context, float diameter) {
      // Creating the shader runs its camera setup, which allocates GLMatrix.eyeBuffer; draw()
      // writes into that buffer, so this must happen before any draw.
      this.shader = new EarthShader(context.getResources(), "vertex_earth.vert", "frag_earth.frag");
      bn.a().a(this.shader);
      this.loadTexture(context.getResources());
      this.buildVertices(diameter);
   }

   @Override
   public void c_() {
   }

   public void draw(q canvas) {
      if(this.shader != null) {
         ba renderInfo = ba.a();
         renderInfo.e = this.shader;
         canvas.a(renderInfo);
         // eyeVector goes to canvas.a and is then copied into the shared GLMatrix.eyeBuffer.
         canvas.a(this.eyeVector);
         // eyeBuffer holds exactly three floats, so without the following rewind the next draw's
         // put would throw BufferOverflowException.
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
            // With diameter 4 the radius is 2. The corner at latitude 30, longitude 360 gets ring
            // radius 2·cos 30° ≈ 1.732, giving x ≈ 1.732, z ≈ 0 and y = 2·sin 30° = 1.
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
            // Per cell the six vertices form triangles (v0, v1, v3) and (v3, v1, v2). v0 and v3
            // share the upper latitude, v1 and v2 the lower one, and v0 and v1 the larger
            // longitude. The loops give 18 bands × 36 steps × 6 vertices.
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

      // Three floats make one vertex, and glDrawArrays in EarthDrawListener draws exactly this
      // many.
      this.vertexCount = vertices.size() / 3;
      float[] vertexArray = new float[this.vertexCount * 3];

      for(int index = 0; index < vertices.size(); ++index) {
         vertexArray[index] = ((Float)vertices.get(index)).floatValue();
      }

      ByteBuffer vertexBytes = ByteBuffer.allocateDirect(vertexArray.length * 4);
      vertexBytes.order(ByteOrder.nativeOrder());
      this.vertexBuffer = vertexBytes.asFloatBuffer();
      this.vertexBuffer.put(vertexArray);
      ((Buffer)this.vertexBuffer).position(0);
      // The 36 by 18 grid mirrors the longitude and latitude loops, so coordinate pair k belongs
      // to vertex k; changing the 10 degree step without changing these counts would misalign the
      // texture.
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
            // example, column 18, row 6 gives s = 0.5, t ≈ 0.333.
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
      // copy yields a mutable ARGB_8888 version of the decoded bitmap before it becomes a texture.
      this.texture = h.a(BitmapFactory.decodeResource(resources, R.drawable.earth).copy(Bitmap.Config.ARGB_8888, true));
      this.texture.m();
   }

   boolean isTextureReady(ba renderInfo) {
      return this.texture.b();
   }

   public void release() {
      bn.a().b(this.shader);
      if(this.texture != null) {
         this.texture.n();
         this.texture.j();
         this.texture.f();
         this.texture = null;
      }

   }

   public void setDarkness(float darkness) {
      this.darkness = darkness;
      this.shader.setDarkness(darkness);
   }
}
