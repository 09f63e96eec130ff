// Stand-in for the app's bundled copy of the launcher's GL framework: builds GL views from the
// app's layout XML. Each tag is a fully qualified GL view class, built with its
// (Context, AttributeSet) constructor; the inflater applies android:id, layout_width,
// layout_height, layout_weight, visibility, background, orientation and gravity (linear layouts),
// src (image views) and text, textSize, textColor, singleLine and gravity (text views), adds the
// children and calls onFinishInflate bottom-up.
package com.jiubang.gl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;

import com.jiubang.gl.graphics.GLDrawable;
import com.jiubang.gl.widget.GLImageView;
import com.jiubang.gl.widget.GLTextViewWrapper;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;

public class GLLayoutInflater {
	private static final int[] ATTRS = sorted(android.R.attr.id, android.R.attr.layout_width,
			android.R.attr.layout_height, android.R.attr.layout_weight, android.R.attr.orientation,
			android.R.attr.gravity, android.R.attr.src, android.R.attr.text, android.R.attr.textSize,
			android.R.attr.textColor, android.R.attr.singleLine, android.R.attr.visibility,
			android.R.attr.background);
	private static final int[] VISIBILITIES = { View.VISIBLE, View.INVISIBLE, View.GONE };

	private final Context mContext;

	private GLLayoutInflater(Context context) {
		mContext = context;
	}

	public static GLLayoutInflater from(Context context) {
		return new GLLayoutInflater(context);
	}

	private static int[] sorted(int... attrs) {
		Arrays.sort(attrs); // obtainStyledAttributes wants them in ascending order
		return attrs;
	}

	private static int index(int attr) {
		return Arrays.binarySearch(ATTRS, attr);
	}

	/** Inflates the layout; with a parent, adds the new tree to it and returns the parent. */
	public GLView inflate(int resId, GLViewGroup parent) {
		XmlResourceParser parser = mContext.getResources().getLayout(resId);
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			}
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException("No start tag in layout " + resId);
			}
			GLView root = inflateTree(parser);
			if (parent != null) {
				parent.addView(root);
				return parent;
			}
			return root;
		} catch (Exception e) {
			throw e instanceof InflateException ? (InflateException) e
					: new InflateException("Can't inflate layout " + resId, e);
		} finally {
			parser.close();
		}
	}

	private GLView inflateTree(XmlResourceParser parser) throws Exception {
		GLView view = (GLView) Class.forName(parser.getName(), true, GLLayoutInflater.class.getClassLoader())
				.getConstructor(Context.class, AttributeSet.class).newInstance(mContext, parser);
		apply(view, parser);
		int depth = parser.getDepth();
		int type;
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				((GLViewGroup) view).addView(inflateTree(parser));
			}
		}
		view.onFinishInflate();
		return view;
	}

	private void apply(GLView view, AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs, ATTRS);
		try {
			view.setId(a.getResourceId(index(android.R.attr.id), View.NO_ID));
			view.mLayoutWidth = a.getLayoutDimension(index(android.R.attr.layout_width), GLView.WRAP_CONTENT);
			view.mLayoutHeight = a.getLayoutDimension(index(android.R.attr.layout_height), GLView.WRAP_CONTENT);
			view.mLayoutWeight = a.getFloat(index(android.R.attr.layout_weight), 0);
			view.setVisibility(VISIBILITIES[a.getInt(index(android.R.attr.visibility), 0)]);
			Drawable background = a.getDrawable(index(android.R.attr.background));
			if (background != null) {
				view.setBackgroundDrawable(background);
			}
			int gravity = a.getInt(index(android.R.attr.gravity), -1);
			if (view instanceof GLLinearLayout) {
				GLLinearLayout layout = (GLLinearLayout) view;
				layout.setOrientation(a.getInt(index(android.R.attr.orientation), GLLinearLayout.HORIZONTAL));
				if (gravity != -1) {
					layout.setGravity(gravity);
				}
			}
			Drawable src = a.getDrawable(index(android.R.attr.src));
			if (view instanceof GLImageView && src != null) {
				((GLImageView) view).setImageDrawable(new GLDrawable(src));
			}
			if (view instanceof GLTextViewWrapper) {
				GLTextViewWrapper text = (GLTextViewWrapper) view;
				CharSequence value = a.getText(index(android.R.attr.text));
				if (value != null) {
					text.setText(value);
				}
				if (a.hasValue(index(android.R.attr.textSize))) {
					text.setTextSize(a.getDimensionPixelSize(index(android.R.attr.textSize), 0));
				}
				if (a.hasValue(index(android.R.attr.textColor))) {
					text.setTextColor(a.getColor(index(android.R.attr.textColor), 0));
				}
				text.setSingleLine(a.getBoolean(index(android.R.attr.singleLine), false));
				if (gravity != -1) {
					text.setGravity(gravity);
				}
			}
		} finally {
			a.recycle();
		}
	}
}
