// Stand-in for the launcher's GL view framework: a GL view showing text. It wraps an android
// TextView that holds the text, size, colour, gravity and single-line flag and measures them, so
// what the view shows can be read back with getText.
package com.go.gl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.go.gl.view.GLView;

public class GLTextViewWrapper extends GLView {
	private final TextView mTextView;

	public GLTextViewWrapper(Context context) {
		this(context, null, 0);
	}

	public GLTextViewWrapper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GLTextViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextView = new TextView(context);
		// A measured TextView relays itself out on setText, which needs layout params.
		mTextView.setLayoutParams(new android.view.ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
		invalidate();
	}

	public CharSequence getText() {
		return mTextView.getText();
	}

	/** The size in scaled pixels (sp). */
	public void setTextSize(float size) {
		mTextView.setTextSize(size);
		invalidate();
	}

	public void setTextSize(int unit, float size) {
		mTextView.setTextSize(unit, size);
		invalidate();
	}

	/** The size in pixels. */
	public float getTextSize() {
		return mTextView.getTextSize();
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
		invalidate();
	}

	public void setSingleLine() {
		mTextView.setSingleLine();
		invalidate();
	}

	public void setGravity(int gravity) {
		mTextView.setGravity(gravity);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mTextView.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mTextView.getMeasuredWidth(), mTextView.getMeasuredHeight());
	}
}
