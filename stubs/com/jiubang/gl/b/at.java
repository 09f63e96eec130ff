// Stand-in for the app's bundled copy of the launcher's GL framework: a shader program whose
// vertex and fragment sources are read from the app's assets. f() builds it on first use (and
// again after the GL context was lost), asks the subclass for its locations (b()) and makes it
// current, enabling the subclass's attribute arrays (c()).
package com.jiubang.gl.b;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class at implements bl {
	private final String mVertexSource;
	private final String mFragmentSource;
	private int mProgram;
	private boolean mBuilt;

	public at(Resources resources, String vertexAsset, String fragmentAsset) {
		mVertexSource = readAsset(resources, vertexAsset);
		mFragmentSource = readAsset(resources, fragmentAsset);
	}

	private static String readAsset(Resources resources, String name) {
		try (InputStream in = resources.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("shader source " + name, e);
		}
	}

	/** Looks up the program's locations; false means the program can't be used. */
	protected abstract boolean b();

	/** Enables the attribute arrays once the program is current. */
	protected abstract void c();

	protected int a(String uniform) {
		return GLES20.glGetUniformLocation(mProgram, uniform);
	}

	protected int b(String attribute) {
		return GLES20.glGetAttribLocation(mProgram, attribute);
	}

	/** Makes the program current, building it first if needed; false if it can't be used. */
	public boolean f() {
		if (!mBuilt) {
			mProgram = GLES20.glCreateProgram();
			GLES20.glAttachShader(mProgram, compile(GLES20.GL_VERTEX_SHADER, mVertexSource));
			GLES20.glAttachShader(mProgram, compile(GLES20.GL_FRAGMENT_SHADER, mFragmentSource));
			GLES20.glLinkProgram(mProgram);
			m.a("glLinkProgram");
			mBuilt = b();
			if (!mBuilt) {
				return false;
			}
		}
		GLES20.glUseProgram(mProgram);
		c();
		return true;
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		m.a("glCompileShader");
		return shader;
	}

	/** The GL context was lost: the program is built again on next use. */
	@Override
	public void c_() {
		mBuilt = false;
		mProgram = 0;
	}
}
