// Stand-in for the launcher's GL view framework: builds a GL view tree from one of the app's layout
// files. Each tag is a fully qualified GLView class, made through its (Context, AttributeSet)
// constructor; the inflater then applies the android attributes the layouts use (id, layout_width,
// layout_height, layout_weight, visibility, background; orientation and gravity on linear layouts;
// src on image views; text, textSize, textColor, singleLine and gravity on text views), adds the
// children and calls onFinishInflate, children before their parent.
package com.go.gl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.NinePatchGLDrawable;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextViewWrapper;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;

public class GLLayoutInflater {
	private static final int[] ATTRS = sorted(android.R.attr.id, android.R.attr.layout_width,
			android.R.attr.layout_height, android.R.attr.layout_weight, android.R.attr.orientation,
			android.R.attr.gravity, android.R.attr.src, android.R.attr.text, android.R.attr.textSize,
			android.R.attr.textColor, android.R.attr.singleLine, android.R.attr.visibility,
			android.R.attr.background);
	private static final int[] VISIBILITY = { GLView.VISIBLE, GLView.INVISIBLE, GLView.GONE };

	private final Context mContext;

	private GLLayoutInflater(Context context) {
		mContext = context;
	}

	public static GLLayoutInflater from(Context context) {
		return new GLLayoutInflater(context);
	}

	/** Returns the inflated root, or parent (with the root added to it) when parent is given. */
	public GLView inflate(int resource, GLViewGroup parent) {
		XmlResourceParser parser = mContext.getResources().getLayout(resource);
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			}
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException("No start tag in layout " + resource);
			}
			GLView root = inflateTree(parser, parser);
			if (parent == null) {
				return root;
			}
			parent.addView(root);
			return parent;
		} catch (Exception e) {
			throw new InflateException("Cannot inflate layout " + resource + ": " + e, e);
		} finally {
			parser.close();
		}
	}

	private GLView inflateTree(XmlResourceParser parser, AttributeSet attrs) throws Exception {
		GLView view = (GLView) Class.forName(parser.getName(), true, GLLayoutInflater.class.getClassLoader())
				.getConstructor(Context.class, AttributeSet.class).newInstance(mContext, attrs);
		applyAttributes(view, attrs);
		final int depth = parser.getDepth();
		int type;
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				((GLViewGroup) view).addView(inflateTree(parser, attrs));
			}
		}
		view.onFinishInflate();
		return view;
	}

	private void applyAttributes(GLView view, AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs, ATTRS);
		view.setId(a.getResourceId(at(android.R.attr.id), GLView.NO_ID));
		view.mLayoutWidth = a.getLayoutDimension(at(android.R.attr.layout_width), GLView.MATCH_PARENT);
		view.mLayoutHeight = a.getLayoutDimension(at(android.R.attr.layout_height), GLView.MATCH_PARENT);
		view.mLayoutWeight = a.getFloat(at(android.R.attr.layout_weight), 0);
		view.setVisibility(VISIBILITY[a.getInt(at(android.R.attr.visibility), 0)]);
		if (a.hasValue(at(android.R.attr.background))) {
			view.setBackgroundDrawable(wrap(a.getDrawable(at(android.R.attr.background))));
		}
		boolean hasGravity = a.hasValue(at(android.R.attr.gravity));
		int gravity = a.getInt(at(android.R.attr.gravity), 0);
		if (view instanceof GLLinearLayout) {
			GLLinearLayout layout = (GLLinearLayout) view;
			layout.setOrientation(a.getInt(at(android.R.attr.orientation), GLLinearLayout.HORIZONTAL));
			if (hasGravity) {
				layout.setGravity(gravity);
			}
		}
		if (view instanceof GLImageView && a.hasValue(at(android.R.attr.src))) {
			((GLImageView) view).setImageDrawable(wrap(a.getDrawable(at(android.R.attr.src))));
		}
		if (view instanceof GLTextViewWrapper) {
			GLTextViewWrapper text = (GLTextViewWrapper) view;
			if (a.hasValue(at(android.R.attr.text))) {
				text.setText(a.getText(at(android.R.attr.text)));
			}
			if (a.hasValue(at(android.R.attr.textSize))) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(at(android.R.attr.textSize), 0));
			}
			if (a.hasValue(at(android.R.attr.textColor))) {
				text.setTextColor(a.getColor(at(android.R.attr.textColor), 0));
			}
			if (a.getBoolean(at(android.R.attr.singleLine), false)) {
				text.setSingleLine();
			}
			if (hasGravity) {
				text.setGravity(gravity);
			}
		}
		a.recycle();
	}

	private static GLDrawable wrap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return new BitmapGLDrawable((BitmapDrawable) drawable);
		}
		if (drawable instanceof NinePatchDrawable) {
			return new NinePatchGLDrawable((NinePatchDrawable) drawable);
		}
		return drawable == null ? null : new GLDrawable(drawable);
	}

	private static int at(int attr) {
		return Arrays.binarySearch(ATTRS, attr);
	}

	private static int[] sorted(int... attrs) {
		Arrays.sort(attrs);
		return attrs;
	}
}
