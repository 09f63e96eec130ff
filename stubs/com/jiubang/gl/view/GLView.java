// Stand-in for the app's bundled copy of the launcher's GL framework: the base GL view. It keeps
// its frame (mLeft..mBottom, mWidth, mHeight), measured size, id, tag, visibility, background and
// the layout size the inflater read; measure/layout/draw run the on* hooks, touches become clicks
// for the click handler, and invalidate/requestLayout/post reach the hosting GLContentView and
// the main looper from any thread.
package com.jiubang.gl.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jiubang.gl.graphics.GLCanvas;
import com.jiubang.gl.graphics.GLDrawable;

public class GLView {
	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;

	protected Context mContext;
	protected int mLeft;
	protected int mTop;
	protected int mRight;
	protected int mBottom;
	protected int mWidth;
	protected int mHeight;
	private int mMeasuredWidth;
	private int mMeasuredHeight;
	private int mId = View.NO_ID;
	private Object mTag;
	private int mVisibility = View.VISIBLE;
	private GLDrawable mBackground;
	private GLOnClickHandler mClickHandler;
	private boolean mPressed;
	private float mDownX;
	private float mDownY;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	GLViewGroup mParent;
	GLContentView mContentView;
	int mLayoutWidth = WRAP_CONTENT;
	int mLayoutHeight = WRAP_CONTENT;
	float mLayoutWeight;

	public GLView(Context context) {
		mContext = context;
	}

	public GLView(Context context, AttributeSet attrs) {
		this(context);
	}

	public Resources getResources() {
		return mContext.getResources();
	}

	public void setId(int id) {
		mId = id;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public int getVisibility() {
		return mVisibility;
	}

	public void setVisibility(int visibility) {
		if (mVisibility != visibility) {
			mVisibility = visibility;
			requestLayout();
			invalidate();
		}
	}

	public void setBackgroundDrawable(Drawable drawable) {
		mBackground = drawable == null ? null : new GLDrawable(drawable);
		invalidate();
	}

	public void setBackgroundResource(int resId) {
		setBackgroundDrawable(resId == 0 ? null : getResources().getDrawable(resId));
	}

	/** The GLContentView hosting this view's tree, or null when the tree isn't shown. */
	public GLContentView getContentView() {
		GLView view = this;
		while (view.mParent != null) {
			view = view.mParent;
		}
		return view.mContentView;
	}

	public GLView findViewById(int id) {
		return id == mId ? this : null;
	}

	public final void measure(int widthSpec, int heightSpec) {
		onMeasure(widthSpec, heightSpec);
	}

	/** Sizes the view to its background, within the specs. */
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(resolveSize(mBackground == null ? 0 : mBackground.getIntrinsicWidth(), widthSpec),
				resolveSize(mBackground == null ? 0 : mBackground.getIntrinsicHeight(), heightSpec));
	}

	protected final void setMeasuredDimension(int width, int height) {
		mMeasuredWidth = width;
		mMeasuredHeight = height;
	}

	/** The wanted size within the spec: the spec's size if exact, the smaller if at most. */
	public static int resolveSize(int size, int spec) {
		return View.resolveSize(Math.max(size, 0), spec);
	}

	public int getMeasuredWidth() {
		return mMeasuredWidth;
	}

	public int getMeasuredHeight() {
		return mMeasuredHeight;
	}

	public final void layout(int left, int top, int right, int bottom) {
		boolean changed = left != mLeft || top != mTop || right != mRight || bottom != mBottom;
		int oldWidth = mWidth;
		int oldHeight = mHeight;
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		mWidth = right - left;
		mHeight = bottom - top;
		if (mWidth != oldWidth || mHeight != oldHeight) {
			onSizeChanged(mWidth, mHeight, oldWidth, oldHeight);
		}
		onLayout(changed, left, top, right, bottom);
	}

	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/** Draws the background, the view (onDraw) and its children (dispatchDraw) if visible. */
	public void draw(GLCanvas canvas) {
		if (mVisibility != View.VISIBLE) {
			return;
		}
		if (mBackground != null) {
			mBackground.setBounds(0, 0, mWidth, mHeight);
			mBackground.draw(canvas);
		}
		onDraw(canvas);
		dispatchDraw(canvas);
	}

	protected void onDraw(GLCanvas canvas) {
	}

	protected void dispatchDraw(GLCanvas canvas) {
	}

	public long getDrawingTime() {
		return SystemClock.uptimeMillis();
	}

	public void setOnClickListener(GLOnClickHandler handler) {
		mClickHandler = handler;
	}

	public boolean performClick() {
		if (mClickHandler == null) {
			return false;
		}
		mClickHandler.onClick(this);
		return true;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return onTouchEvent(event);
	}

	/** With a click handler set, a press released without moving past the touch slop is a click. */
	public boolean onTouchEvent(MotionEvent event) {
		if (mClickHandler == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPressed = true;
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
				mPressed = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPressed) {
				mPressed = false;
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPressed = false;
			break;
		default:
			break;
		}
		return true;
	}

	/** Redraws the hosting view; safe from any thread. */
	public void invalidate() {
		GLContentView host = getContentView();
		if (host != null) {
			host.requestRender();
		}
	}

	/** Measures and lays out the hosting view again; safe from any thread. */
	public void requestLayout() {
		final GLContentView host = getContentView();
		if (host != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				host.requestLayout();
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						host.requestLayout();
					}
				});
			}
		}
	}

	public boolean post(Runnable action) {
		return mHandler.post(action);
	}

	public boolean postDelayed(Runnable action, long delayMillis) {
		return mHandler.postDelayed(action, delayMillis);
	}

	/** Lifecycle hook: the host started showing this tree. */
	public void onStart() {
	}

	void dispatchAttached(boolean attached) {
		if (attached) {
			onAttachedToWindow();
		} else {
			onDetachedFromWindow();
		}
	}

	protected void onAttachedToWindow() {
	}

	protected void onDetachedFromWindow() {
	}

	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
	}

	/** Called by GLLayoutInflater once this view and its children are inflated. */
	protected void onFinishInflate() {
	}

	/** Lets go of the background; groups clean up their children too. */
	public void cleanup() {
		if (mBackground != null) {
			mBackground.clear();
		}
	}
}
