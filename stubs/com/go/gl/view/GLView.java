// Stand-in for the launcher's GL view framework: the base view. It keeps the frame, measured size,
// visibility, id, tag and background, runs measure/layout/draw, detects clicks and long clicks, and
// posts to the main looper. Its y axis points up while drawing: a child at top t is drawn after
// translate(left, -t). Drawing itself is left to GLCanvas, which keeps state only.
package com.go.gl.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;

public class GLView {
	public static final int VISIBLE = View.VISIBLE;
	public static final int INVISIBLE = View.INVISIBLE;
	public static final int GONE = View.GONE;
	public static final int NO_ID = View.NO_ID;
	public static final int MATCH_PARENT = -1;
	public static final int WRAP_CONTENT = -2;

	public interface OnClickListener {
		void onClick(GLView v);
	}

	public interface OnLongClickListener {
		boolean onLongClick(GLView v);
	}

	/** Public because widget helpers of the same package as their widget read it. */
	public Context mContext;
	int mLeft, mTop, mRight, mBottom;
	int mLayoutWidth = MATCH_PARENT, mLayoutHeight = MATCH_PARENT;
	float mLayoutWeight;
	GLViewGroup mParent;
	GLContentView mHost;
	boolean mAttached;
	private int mMeasuredWidth, mMeasuredHeight;
	private int mVisibility = VISIBLE;
	private int mId = NO_ID;
	private Object mTag;
	private GLDrawable mBackground;
	private boolean mDepthBuffer;
	private OnClickListener mOnClickListener;
	private OnLongClickListener mOnLongClickListener;
	private boolean mClickable, mLongClickable, mPressed, mLongClicked;
	private float mDownX, mDownY;
	private Handler mHandler;
	private final Runnable mLongPress = this::checkLongPress;

	public GLView(Context context) {
		this(context, null, 0);
	}

	public GLView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/** The attributes are applied by GLLayoutInflater, not here. */
	public GLView(Context context, AttributeSet attrs, int defStyle) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public Resources getResources() {
		return mContext.getResources();
	}

	public int getId() {
		return mId;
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

	public GLView findViewById(int id) {
		return id == mId ? this : null;
	}

	public int getVisibility() {
		return mVisibility;
	}

	public void setVisibility(int visibility) {
		if (mVisibility != visibility) {
			mVisibility = visibility;
			invalidate();
		}
	}

	public GLDrawable getBackground() {
		return mBackground;
	}

	public void setBackgroundDrawable(GLDrawable background) {
		mBackground = background;
		invalidate();
	}

	public void setDrawingCacheDepthBuffer(boolean depth) {
		mDepthBuffer = depth;
	}

	public int getLeft() {
		return mLeft;
	}

	public int getTop() {
		return mTop;
	}

	public int getRight() {
		return mRight;
	}

	public int getBottom() {
		return mBottom;
	}

	public int getWidth() {
		return mRight - mLeft;
	}

	public int getHeight() {
		return mBottom - mTop;
	}

	public void getHitRect(Rect rect) {
		rect.set(mLeft, mTop, mRight, mBottom);
	}

	/** This view's top-left in the root view's coordinates. */
	public void getLoactionInGLViewRoot(int[] location) {
		int x = 0, y = 0;
		for (GLView v = this; v != null; v = v.mParent) {
			x += v.mLeft;
			y += v.mTop;
		}
		location[0] = x;
		location[1] = y;
	}

	/** The host of this view's tree, or null while the tree is not shown. */
	public GLContentView getGLRootView() {
		GLView v = this;
		while (v.mParent != null) {
			v = v.mParent;
		}
		return v.mHost;
	}

	public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
		onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mBackground != null ? Math.max(0, mBackground.getIntrinsicWidth()) : 0;
		int h = mBackground != null ? Math.max(0, mBackground.getIntrinsicHeight()) : 0;
		setMeasuredDimension(View.getDefaultSize(w, widthMeasureSpec), View.getDefaultSize(h, heightMeasureSpec));
	}

	protected final void setMeasuredDimension(int width, int height) {
		mMeasuredWidth = width;
		mMeasuredHeight = height;
	}

	public int getMeasuredWidth() {
		return mMeasuredWidth;
	}

	public int getMeasuredHeight() {
		return mMeasuredHeight;
	}

	/** Sets the frame, calls onSizeChanged when the size changed, then onLayout. */
	public void layout(int left, int top, int right, int bottom) {
		int oldW = getWidth(), oldH = getHeight();
		boolean changed = left != mLeft || top != mTop || right != mRight || bottom != mBottom;
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		if (getWidth() != oldW || getHeight() != oldH) {
			onSizeChanged(getWidth(), getHeight(), oldW, oldH);
		}
		onLayout(changed, left, top, right, bottom);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	/** Asks the host to lay the whole tree out again before its next frame. */
	public void requestLayout() {
		if (mParent != null) {
			mParent.requestLayout();
		} else if (mHost != null) {
			mHost.requestLayoutRoot();
		}
	}

	protected void onFinishInflate() {
	}

	/** Background, then onDraw, then dispatchDraw. */
	public void draw(GLCanvas canvas) {
		if (mBackground != null) {
			mBackground.setBounds(0, 0, getWidth(), getHeight());
			mBackground.draw(canvas);
		}
		onDraw(canvas);
		dispatchDraw(canvas);
	}

	protected void onDraw(GLCanvas canvas) {
	}

	protected void dispatchDraw(GLCanvas canvas) {
	}

	/** Asks the hosting GLContentView for a new frame. */
	public void invalidate() {
		GLContentView host = getGLRootView();
		if (host != null) {
			host.requestRender();
		}
	}

	private Handler handler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	public boolean post(Runnable action) {
		return handler().post(action);
	}

	public boolean postDelayed(Runnable action, long delayMillis) {
		return handler().postDelayed(action, delayMillis);
	}

	/** Runs the action on the main looper after the host's next frame (at once if not shown). */
	public void postOnFrameRendered(Runnable action) {
		GLContentView host = getGLRootView();
		if (host != null) {
			host.postOnFrameRendered(action);
		} else {
			post(action);
		}
	}

	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
		mClickable = true;
	}

	public void setOnLongClickListener(OnLongClickListener l) {
		mOnLongClickListener = l;
		mLongClickable = true;
	}

	public boolean performClick() {
		if (mOnClickListener == null) {
			return false;
		}
		mOnClickListener.onClick(this);
		return true;
	}

	public boolean performLongClick() {
		return mOnLongClickListener != null && mOnLongClickListener.onLongClick(this);
	}

	public int getTouchSlop() {
		return ViewConfiguration.get(mContext).getScaledTouchSlop();
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return onTouchEvent(event);
	}

	/**
	 * A down and an up no further apart than the touch slop is a click; a press held for the long
	 * press timeout is a long click, and a handled long click suppresses the click.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!mClickable && !mLongClickable) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPressed = true;
			mLongClicked = false;
			mDownX = event.getX();
			mDownY = event.getY();
			if (mLongClickable) {
				handler().postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = getTouchSlop();
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
				mPressed = false;
				handler().removeCallbacks(mLongPress);
			}
			break;
		case MotionEvent.ACTION_UP:
			handler().removeCallbacks(mLongPress);
			if (mPressed && !mLongClicked) {
				performClick();
			}
			mPressed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			handler().removeCallbacks(mLongPress);
			mPressed = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void checkLongPress() {
		if (mPressed && performLongClick()) {
			mLongClicked = true;
		}
	}

	void dispatchAttachedToWindow() {
		mAttached = true;
		onAttachedToWindow();
	}

	void dispatchDetachedFromWindow() {
		mAttached = false;
		onDetachedFromWindow();
	}

	protected void onAttachedToWindow() {
	}

	protected void onDetachedFromWindow() {
	}

	/** Releases what the view holds: its background and a pending long press. */
	public void cleanup() {
		if (mBackground != null) {
			mBackground.clear();
		}
		handler().removeCallbacks(mLongPress);
	}
}
