// Stand-in for the app's bundled copy of the launcher's GL framework: a GL view showing text. It
// keeps its text, size (pixels), colour, single-line flag and gravity, and measures the text with
// a Paint; drawing draws nothing.
package com.jiubang.gl.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.jiubang.gl.view.GLView;

public class GLTextViewWrapper extends GLView {
	private CharSequence mText = "";
	private boolean mSingleLine;
	private int mGravity = Gravity.LEFT | Gravity.TOP;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GLTextViewWrapper(Context context) {
		super(context);
		mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public GLTextViewWrapper(Context context, AttributeSet attrs) {
		this(context);
	}

	public void setText(CharSequence text) {
		mText = text == null ? "" : text;
		requestLayout();
		invalidate();
	}

	public CharSequence getText() {
		return mText;
	}

	/** The size in pixels. */
	public void setTextSize(float size) {
		mPaint.setTextSize(size);
		requestLayout();
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setSingleLine(boolean singleLine) {
		mSingleLine = singleLine;
		requestLayout();
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		String[] lines = mSingleLine ? new String[] { mText.toString().replace('\n', ' ') } : mText.toString().split("\n", -1);
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, mPaint.measureText(line));
		}
		setMeasuredDimension(resolveSize((int) Math.ceil(width), widthSpec),
				resolveSize(lines.length * mPaint.getFontMetricsInt(null), heightSpec));
	}
}
