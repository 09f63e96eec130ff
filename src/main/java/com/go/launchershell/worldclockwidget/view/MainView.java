/*
 * Draws a two-panel clock widget on a GL canvas and lets the user flip each panel by dragging
 * vertically. The left panel is a card turned about its horizontal centre line, with the digital
 * clock on one side and the analog clock on the other. The right panel is a similar card whose two
 * sides hold identical city layouts; the hidden side is loaded with the next or previous city.
 * Touch handling turns the dragged card through leftAngle or rightAngle, and startFlip animates it
 * to rest. dispatchDraw advances the flip, the digit switch and the zone transition from elapsed
 * time on every frame. Nothing is drawn until onUpdateFinished sets started, and touches are
 * ignored until onStart creates the CityClockManager.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.NinePatchGLDrawable;
import com.go.gl.scroller.FastVelocityTracker;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextViewWrapper;
import com.go.gowidget.core.IGoWidget3D;
import com.go.gowidget.core.WidgetCallback;
import com.go.launchershell.wordlclockwidget.handler.AlarmManagerHelper;
import com.go.launchershell.wordlclockwidget.handler.CityClockManager;
import com.go.launchershell.wordlclockwidget.handler.ClockEventListener;
import com.go.launchershell.wordlclockwidget.handler.ClockHost;
import com.go.launchershell.wordlclockwidget.handler.ClockManager;
import com.go.launchershell.wordlclockwidget.handler.TimeData;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

/**
 * Serves as the widget's content view, as listener and host for the clock and city data, and as
 * the hour and minute source that both clocks read through getHour and getMinute.
 */
public class MainView extends GLFrameLayout implements SharedPreferences.OnSharedPreferenceChangeListener, GLView.OnClickListener, GLView.OnLongClickListener, IGoWidget3D, ClockEventListener, ClockHost, SizeProvider, TimeData {
	static boolean dateChangePending = false;
	CityClockManager clockData;
	private WidgetCallback widgetCallback;
	volatile int widgetId;
	private int flingVelocity;
	private long flipStartTime;
	/**
	 * Shared by the card flip and the 300 ms digit switch, which is why dispatchDraw runs only one
	 * of them in a frame and prefers the flip.
	 */
	private int flipDuration;
	private long zoneStartTime;
	private int zoneDuration;
	/**
	 * Signed degrees the running flip adds to flipStartAngle; its size also sets flipDuration.
	 */
	private int flipDelta;
	private GLTextViewWrapper areaText1;
	private GLTextViewWrapper dateText1;
	private GLTextViewWrapper areaText2;
	private GLTextViewWrapper dateText2;
	private int widthPx;
	private int heightPx;
	private int offsetX;
	private int offsetY;
	/**
	 * Angle of the dragged card, normalized to 0..359, when the drag began; startFlip picks the
	 * target face from it.
	 */
	private int touchStartAngle;
	private GLDrawable leftBackground = null;
	private GLDrawable rightBackground = null;
	private GLDrawable frameDrawable = null;
	private GLDrawable pressLeftDrawable = null;
	private GLDrawable pressRightDrawable = null;
	Rect tempRect = new Rect();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean rightSide = false;
	private boolean leftSide = false;
	private boolean digitSwitching = false;
	private final boolean debugFlag = false;
	private boolean unusedFlag = false;
	private final int defaultLines = 4;
	/**
	 * Release speed, in pixels per second along the drag, above which a released card carries on
	 * to the opposite face.
	 */
	private int flingThreshold = 1000;
	private int maxVelocity = 3000;
	private GLLinearLayout zoneLayout1 = null;
	private GLLinearLayout zoneLayout2 = null;
	private boolean started = false;
	private boolean attached = false;
	private final int edgeFactor = 16;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private Rect leftPadding = new Rect();
	private Rect rightPadding = new Rect();
	private boolean sizeReady = false;
	/**
	 * The centred widget box in view coordinates, rebuilt in onLayout; a down outside it is not
	 * handled.
	 */
	private Rect hitRect = new Rect();
	private boolean digitalMode = true;
	private final int unusedSize = 16;
	private boolean settled = false;
	private boolean touching = false;
	private float downX = 0;
	private float downY = 0;
	private float curX = 0;
	private float curY = 0;
	private boolean pressed = false;
	/**
	 * True when the current right-card drag runs downward (positive progress), so the hidden side
	 * holds the next city rather than the previous one.
	 */
	private boolean forward = false;
	/**
	 * Set once a drag has turned the card; a release before that sends the card back to the face
	 * it started on.
	 */
	private boolean directionSet = false;
	private boolean pressLeftVisible = false;
	private boolean pressRightVisible = false;
	private boolean flipCutShort = false;
	private boolean rotating = false;
	/**
	 * Rotation of each card about its horizontal centre line in degrees; 0 and 180 are the resting
	 * faces, and finishFlip folds 360 back to 0.
	 */
	private int leftAngle = 180;
	private int rightAngle = 0;
	private int flipStartAngle = 0;
	/**
	 * Which card the running flip turns: the left clock card when true, the right city card
	 * otherwise.
	 */
	private boolean activeLeft = false;
	private boolean flipForward = false;
	private float[] interpolatorParams = {0.1f, 0.25f};
	private boolean zoneSwitching = false;
	private boolean needsUpdate = true;
	private boolean unusedFlag2 = false;
	private boolean unusedFlag3 = false;
	int[] centerPosition = new int[2];
	private boolean hourFormatPending = false;
	private boolean pending24Hour = true;
	/**
	 * Once setZoneText sets this, onLayout gives the area text the top half of each zone layout
	 * and the date text the bottom half.
	 */
	boolean twoLines = false;
	private int areaTextSize = 20;
	private int dateTextSize = 17;
	private float frameWidth;
	private float frameHeight;
	private float aspectRatio;
	private float touchDownX;
	private float touchDownY;
	GLDigitalClock digitalClock;
	AnalogClock analogClock;
	private AlarmManagerHelper alarmHelper;
	private FastVelocityTracker velocityTracker;
	private MainDateReceiver dateReceiver;

	/**
	 * Loads the frame, backgrounds and press overlays, and derives the aspect ratio that
	 * onSizeChanged keeps when it fits the widget box. The digital clock and both zone layouts
	 * become children, while the analog clock is laid out and drawn by hand. onRemove unregisters
	 * the date-change receiver registered here, and onDelete removes the ClockManager listener.
	 */
	public MainView(Context context) {
		super(context);
		this.mContext = context;
		leftBackground = loadDrawable(R.drawable.leftbg);
		rightBackground = loadDrawable(R.drawable.rightbg);
		frameDrawable = loadDrawable(R.drawable.frame);
		pressLeftDrawable = loadDrawable(R.drawable.press);
		pressRightDrawable = loadDrawable(R.drawable.press);
		// frameDrawable has to load as a bitmap or nine-patch, because loadDrawable returns null
		// for other types and its intrinsic size is read right away.
		frameWidth = frameDrawable.getIntrinsicWidth();
		frameHeight = frameDrawable.getIntrinsicHeight();

		aspectRatio = frameWidth / frameHeight;

		digitalClock = (GLDigitalClock) GLLayoutInflater.from(context).inflate(R.layout.digital_clock, null);

		analogClock = new AnalogClock(context);
		addView(digitalClock);
		setOnClickListener(this);
		initZoneViews(mContext);
		alarmHelper = new AlarmManagerHelper();
		velocityTracker = new FastVelocityTracker();
		dateReceiver = new MainDateReceiver(this);
		context.registerReceiver(dateReceiver, new IntentFilter("NEXT_CLOCK_DATECHANGE_BROADCAST"));
		// attached gates setZoneText, setDateText and setTextScale; cleanup clears it.
		this.attached = true;
		dateChangePending = false;
		ClockManager.getInstance(mContext).addListener(this);
	}

	/**
	 * Releases the text views, the GL drawables and the analog clock before the superclass
	 * cleanup. It then marks the view detached, so later text updates and scaling are skipped.
	 */
	public void cleanup() {
		if (areaText1 != null) {
			this.areaText1.cleanup();
		}

		if (areaText2 != null) {
			this.areaText2.cleanup();
		}
		
		if (dateText1 != null) {
			this.dateText1.cleanup();
		}
		
		if (dateText2 != null) {
			this.dateText2.cleanup();
		}

		if (leftBackground != null) {
			this.leftBackground.clear();
		}

		if (rightBackground != null) {
			this.rightBackground.clear();
		}

		if (frameDrawable != null) {
			this.frameDrawable.clear();
		}

		if (pressLeftDrawable != null) {
			this.pressLeftDrawable.clear();
		}

		if (pressRightDrawable != null) {
			this.pressRightDrawable.clear();
		}
		
		if (analogClock != null) {
			this.analogClock.cleanup();
		}

		super.cleanup();
		this.attached = false;
	}

	/**
	 * Draws nothing until onUpdateFinished sets started. Each frame turns the time elapsed since a
	 * start time into a progress clamped to 0..1. It advances the zone transition and either the
	 * flip or the digit switch, then draws the frame and left card, the right card and any press
	 * overlay. Example: a flip with flipDuration 3000 begun 1500 ms ago gets progress 0.5; one
	 * begun 4000 ms ago is clamped to 1 and ends.
	 */
	protected void dispatchDraw(GLCanvas gl) {
		if (!started)
			return;
		// The caller's cull setting is saved here and restored at the end, because the cards are
		// drawn with culling off and the press overlays with it on.
		boolean cullFaceEnabled = gl.isCullFaceEnabled();
		gl.setCullFaceEnabled(false);
		// Moves the origin to the centred box from onSizeChanged; vertical offsets are passed
		// negated, as in the other vertical translates of this class.
		gl.translate(offsetX, -offsetY, 0);
		int saveCount = gl.save();
		gl.translate(0, 0, -8);
		gl.translate(widthPx / 2, 0, 0);
		gl.rotateAxisAngle(180, 0, 1, 0);
		gl.translate(-widthPx / 2, 0, 0);
		gl.restoreToCount(saveCount);
		// A start time of -1 is resolved here, so an animation begins with the first frame drawn
		// after it was requested rather than at the moment it was set.
		if (flipStartTime == -1) {
			flipStartTime = AnimationUtils.currentAnimationTimeMillis();
		}
		if (zoneStartTime == -1) {
			zoneStartTime = AnimationUtils.currentAnimationTimeMillis();
		}
		float flipProgress = (float) (AnimationUtils.currentAnimationTimeMillis() - flipStartTime) / flipDuration;
		float zoneProgress = (float) (AnimationUtils.currentAnimationTimeMillis() - zoneStartTime) / zoneDuration;
		flipProgress = Math.max(0.0f, Math.min(flipProgress, 1.0f));
		zoneProgress = Math.max(0.0f, Math.min(zoneProgress, 1.0f));
		// The zone transition runs alongside a flip; the flip wins over a digit switch because
		// both take their progress from flipStartTime and flipDuration.
		if (zoneSwitching) {
			animateZoneTransition(zoneProgress);
		}
		if (rotating) {
			animateFlip(flipProgress);
		} else if (digitSwitching) {
			animateDigitalSwitch(flipProgress);
		}
		gl.translate(0, 0, 8);
		drawLeftHalf(gl);
		drawRightHalf(gl);
		gl.setCullFaceEnabled(true);
		if (pressLeftVisible) {
			pressLeftDrawable.draw(gl);
		}
		if (pressRightVisible) {
			pressRightDrawable.draw(gl);
		}
		gl.setCullFaceEnabled(cullFaceEnabled);
	}

	/**
	 * Turns the right card by rightAngle about the box's horizontal centre line and draws
	 * whichever zone faces the viewer at that angle.
	 */
	private void drawRightHalf(GLCanvas gl) {
		int saveCount = gl.save();
		gl.translate(widthPx / 2, -heightPx / 2, 0);
		gl.rotateAxisAngle(rightAngle, 1, 0, 0);
		gl.translate(-widthPx / 2, heightPx / 2, 0);
		// The right half shows zone two when rightAngle is in (90, 270] and zone one otherwise.
		if (rightAngle > 90 && rightAngle <= 270) {
			drawZoneTwo(gl);
		} else {
			drawZoneOne(gl);
		}
		gl.restoreToCount(saveCount);
	}

	/**
	 * Draws the fixed frame first, then turns the left card by leftAngle about the box's
	 * horizontal centre line. Example: a flip from 0 that has reached leftAngle 100 already shows
	 * the digital face, since 100 lies in (90, 270].
	 */
	private void drawLeftHalf(GLCanvas gl) {
		int saveCount = gl.save();
		frameDrawable.draw(gl);
		gl.translate(widthPx / 2, -heightPx / 2, 0);
		gl.rotateAxisAngle(leftAngle, 1, 0, 0);
		gl.translate(-widthPx / 2, heightPx / 2, 0);
		// The left half shows the digital face when leftAngle is in (90, 270] and the analog face
		// otherwise, so 180 means digital and 0 means analog.
		if (leftAngle > 90 && leftAngle <= 270)
			drawDigitalFace(gl, true);
		else
			drawAnalogFace(gl, true);
		gl.restoreToCount(saveCount);
	}

	/**
	 * Back face of the left card. It is turned a further 180 degrees about the same line and
	 * pushed back in depth, so at leftAngle 180 the two turns cancel and the digital clock reads
	 * upright. The clock is inset by leftPadding on its background.
	 */
	private void drawDigitalFace(GLCanvas gl, boolean showDigitalClock) {
		int saveCount = gl.save();
		gl.translate(widthPx / 2, -heightPx / 2, -8);
		gl.rotateAxisAngle(180, 1, 0, 0);
		gl.translate(-widthPx / 2, heightPx / 2, 0);
		gl.translate(0, 0, -8);
		leftBackground.draw(gl);
		if (showDigitalClock) {
			gl.translate(leftPadding.left, -leftPadding.top, 0);
			digitalClock.draw(gl);
			gl.translate(-leftPadding.left, leftPadding.top, 0);
		}
		gl.restoreToCount(saveCount);
	}

	/**
	 * Front face of the left card, drawn forward in depth with no extra turn, so it reads upright
	 * at leftAngle 0.
	 */
	private void drawAnalogFace(GLCanvas gl, boolean showAnalogClock) {
		int saveCount = gl.save();
		gl.translate(0, 0, 8);
		leftBackground.draw(gl);
		if (showAnalogClock) {
			gl.translate(leftPadding.left, -leftPadding.top, 0);
			analogClock.draw(gl);
			gl.translate(-leftPadding.left, leftPadding.top, 0);
		}
		gl.restoreToCount(saveCount);
	}

	/**
	 * Front face of the right card, upright at rightAngle 0, with the zone layout inset by
	 * rightPadding.
	 */
	private void drawZoneOne(GLCanvas gl) {
		int saveCount = gl.save();
		gl.translate(0, 0, 8);
		rightBackground.draw(gl);
		gl.translate(rightPadding.left, -rightPadding.top, 0);
		zoneLayout1.draw(gl);
		gl.translate(-rightPadding.left, rightPadding.top, 0);
		gl.restoreToCount(saveCount);
	}

	/**
	 * Back face of the right card, turned 180 degrees in advance like drawDigitalFace, so zone two
	 * reads upright at rightAngle 180.
	 */
	private void drawZoneTwo(GLCanvas gl) {
		int saveCount = gl.save();
		gl.translate(widthPx / 2, -heightPx / 2, -8);
		gl.rotateAxisAngle(180, 1, 0, 0);
		gl.translate(-widthPx / 2, heightPx / 2, 0);
		gl.translate(0, 0, -8);
		rightBackground.draw(gl);
		gl.translate(rightPadding.left, -rightPadding.top, 0);
		zoneLayout2.draw(gl);
		gl.translate(-rightPadding.left, rightPadding.top, 0);
		gl.restoreToCount(saveCount);
	}

	/**
	 * Centres the widthPx by heightPx box inside the given bounds and places every face inside it,
	 * insetting the clocks by leftPadding and the zone layouts by rightPadding. It relies on
	 * onSizeChanged having set widthPx, heightPx and leftPadding.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		rightBackground.getPadding(rightPadding);
		// Padding shrinks with the box but is never enlarged: with scaleX 0.75 a left padding of
		// 20 becomes 15, and the compound assignment truncates to int.
		if (scaleX < 1f) {
			rightPadding.left *= scaleX;
			rightPadding.right *= scaleX;
		}
		if (scaleY < 1f) {
			rightPadding.top *= scaleY;
			rightPadding.bottom *= scaleY;
		}
		int x = (left + right) / 2 - widthPx / 2;
		int r = x + widthPx;
		int y = (top + bottom) / 2 - heightPx / 2;
		int b = y + heightPx;
		leftBackground.setBounds(0, 0, widthPx, heightPx);
		rightBackground.setBounds(0, 0, widthPx, heightPx);
		frameDrawable.setBounds(0, 0, widthPx, heightPx);
		pressLeftDrawable.setBounds(leftPadding.left, leftPadding.top, widthPx - leftPadding.right, heightPx - leftPadding.bottom);
		pressRightDrawable.setBounds(rightPadding.left, rightPadding.top, widthPx - rightPadding.right, heightPx - rightPadding.bottom);
		analogClock.layout(x + leftPadding.left, y + leftPadding.top, r - leftPadding.right, b - leftPadding.bottom);
		digitalClock.layout(x + leftPadding.left, y + leftPadding.top, r - leftPadding.right, b - leftPadding.bottom);
		zoneLayout1.layout(x + rightPadding.left, y + rightPadding.top, r - rightPadding.right, b - rightPadding.bottom);
		// Inner size of a zone layout. With twoLines, an inner height of 100 puts the area text in
		// 0..50 and the date in 50..100; without it the area text takes all 100 and the date gets
		// zero height.
		int height = b - rightPadding.bottom - (y + rightPadding.top);
		int width = r - rightPadding.right - (x + rightPadding.left);
		int h = height;
		if (twoLines) {
			h = height / 2;
		}
		areaText1.layout(0, 0, width, h);
		dateText1.layout(0, h, width, height);
		zoneLayout2.layout(x + rightPadding.left, y + rightPadding.top, r - rightPadding.right, b - rightPadding.bottom);
		areaText2.layout(0, 0, width, h);
		dateText2.layout(0, h, width, height);
		// Built from the offsets in onSizeChanged, so it matches where dispatchDraw places the
		// box.
		hitRect.left = offsetX;
		hitRect.top = offsetY;
		hitRect.bottom = offsetY + heightPx;
		hitRect.right = offsetX + widthPx;
	}

	/**
	 * Fits the frame's aspect ratio into w by h without going above the frame's intrinsic size,
	 * limiting first by height and then, if the result is too wide, by width. Example: a 400x200
	 * frame in a 300x300 view first gets height 200 and width 400, which is too wide, so width
	 * becomes 300 and height 150. Both scales are then 0.75, offsetX is 0 and offsetY is 75.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		heightPx = (int) (frameHeight < h ? frameHeight : h);
		widthPx = (int) (heightPx * aspectRatio);
		if (w < widthPx) {
			widthPx = (int) (frameWidth < w ? frameWidth : w);
			heightPx = (int) (widthPx / aspectRatio);
		}
		scaleX = (float) (1.0 * widthPx / frameWidth);
		scaleY = (float) (1.0 * heightPx / frameHeight);
		// Offsets are clamped at 0, so the box starts at the view's edge in any dimension it
		// fills.
		offsetX = (w - widthPx) / 2;
		offsetX = Math.max(0, offsetX);
		offsetY = (h - heightPx) / 2;
		offsetY = Math.max(0, offsetY);
		leftBackground.getPadding(leftPadding);
		if (scaleX < 1.0f) {
			leftPadding.left *= scaleX;
			leftPadding.right *= scaleX;
		}
		if (scaleY < 1.0f) {
			leftPadding.top *= scaleY;
			leftPadding.bottom *= scaleY;
		}
		sizeReady = true;
		analogClock.onSizeChanged(widthPx - leftPadding.left - leftPadding.right, heightPx - leftPadding.top - leftPadding.bottom, oldw, oldh);
		digitalClock.onSizeChanged(widthPx - leftPadding.left - leftPadding.right, heightPx - leftPadding.top - leftPadding.bottom, oldw, oldh);
		this.setTextScale(Math.min(scaleX, scaleY));
	}

	/**
	 * Makes this view the hour and minute source of both clocks.
	 */
	protected void onFinishInflate() {
		digitalClock.setTimeSource(this);
		analogClock.setTimeSource(this);
	}

	/**
	 * Both zones are inflated from the same layout and show the add-city prompt until city data
	 * arrives.
	 */
	private void initZoneViews(Context context) {
		// For zone one
		zoneLayout1 = (GLLinearLayout) GLLayoutInflater.from(context).inflate(R.layout.zone_view, null);
		areaText1 = (GLTextViewWrapper) zoneLayout1.findViewById(R.id.area);
		dateText1 = (GLTextViewWrapper) zoneLayout1.findViewById(R.id.date);
		addView(zoneLayout1);
		areaText1.setText(mContext.getResources().getString(R.string.to_add_city));

		// For zone two.
		zoneLayout2 = (GLLinearLayout) GLLayoutInflater.from(context).inflate(R.layout.zone_view, null);
		areaText2 = (GLTextViewWrapper) zoneLayout2.findViewById(R.id.area);
		dateText2 = (GLTextViewWrapper) zoneLayout2.findViewById(R.id.date);
		areaText2.setText(mContext.getResources().getString(R.string.to_add_city));
		addView(zoneLayout2);
	}

	/**
	 * Restores the add-city prompt with empty dates; reset calls it after clearing the clock data.
	 */
	private void resetZoneText() {
		areaText1.setText(mContext.getResources().getString(R.string.to_add_city));
		areaText2.setText(mContext.getResources().getString(R.string.to_add_city));
		dateText1.setText("");
		dateText2.setText("");
	}

	/**
	 * Handles every touch routed through dispatchTouchEvent and returns false for all of them
	 * until onStart has created clockData. A down inside the box shows the press overlay for its
	 * half and ends any running flip. A move beyond a fifth of the touch slop starts a drag of the
	 * half it began on and turns that card. An up or cancel releases the card into startFlip.
	 * Downs, ups and moves outside a drag go on to onTouchEvent.
	 */
	private boolean handleTouch(MotionEvent e) {
		boolean result = false;
		if (clockData != null) {
			curX = e.getX();
			curY = e.getY();
			int action = e.getAction();
			velocityTracker.addMovement(e);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A down on the margin around the centred box returns false, so this view does not
				// claim the gesture.
				if (curX > hitRect.right || curX < hitRect.left || curY > hitRect.bottom || curY < hitRect.top) {
					return false;
				}

				downX = e.getX();
				downY = e.getY();
				rightSide = false;
				leftSide = false;
				settled = false;
				pressed = true;
				directionSet = false;
				// Touches left of offsetX + rightPadding.left belong to the left (clock) half; all
				// others belong to the right (city) half.
				if (downX < offsetX + rightPadding.left) {
					pressLeftVisible = true;
					invalidate();
				} else {
					pressRightVisible = true;
					invalidate();
				}

				// A touch during a flip jumps the flip to its end. flipCutShort then stops
				// finishFlip from replaying a deferred format change.
				if (rotating) {
					animateFlip(1f);
					flipCutShort = true;
					rotating = false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release throws a card only if a drag picked it, it was not already settled by
				// passing the halfway mark during the move, and no animation is running.
				if ((leftSide || rightSide) && !settled && !rotating && !digitSwitching && !zoneSwitching) {
					settled = true;
					// Velocity is in pixels per second, capped at maxVelocity and taken along the
					// drag. Below flingThreshold, or before the drag has turned the half, the
					// released half goes back to its start face; otherwise it flips on.
					velocityTracker.computeCurrentVelocity(1000, maxVelocity);
					// Multiplying by the drag's sign keeps the velocity positive only while the
					// finger still moves in the drag direction; a card dragged down and then
					// thrown back up gets a negative value and returns.
					flingVelocity = (int) (velocityTracker.getYVelocity() * Math.signum(curY - touchDownY));
					if (leftSide) {
						activeLeft = true;
					} else {
						activeLeft = false;
					}

					if (flingVelocity < flingThreshold || !directionSet) {
						startFlip(false);
					} else {
						startFlip(true);
					}
				}

				// Clearing the side and touching flags lets the next move beyond the slop begin a
				// fresh drag.
				rightSide = false;
				leftSide = false;
				touching = false;
				pressLeftVisible = false;
				pressRightVisible = false;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = e.getY();
				// progress is the drag in half-box heights from where the drag began: with
				// heightPx 200, a 40 px pull down gives 0.4, or 72 degrees of turn. deltaY,
				// measured from the down point, only decides when the slop is passed.
				int deltaY = (int) (y - downY);
				float progress = ((y - touchDownY) / heightPx) * 2;
				float slop = this.getTouchSlop() * 0.2f;
				// Passing the slop clears pressed, so onClick and onLongClick ignore this gesture.
				if (Math.abs(deltaY) > slop) {
					pressed = false;
					// The first move beyond the slop picks which half is dragged
					if (!touching && !digitSwitching && !zoneSwitching) {
						touchDownX = e.getX();
						touchDownY = e.getY();
						rightSide = false;
						leftSide = false;
						if (touchDownX < offsetX + rightPadding.left) {
							leftSide = true;
							// The start angle is normalized to 0..359 so that startFlip can tell a
							// card starting on 0 from one starting anywhere else.
							touchStartAngle = (leftAngle + 360) % 360;
						} else {
							rightSide = true;
							leftSide = false;
							touchStartAngle = (rightAngle + 360) % 360;
						}

						// Returning here leaves the angle unchanged for this event; the card first
						// moves on the next one.
						touching = true;
						return true;
					}
				}

				// Moves that are not part of a live drag fall through to onTouchEvent.
				if (!(leftSide || rightSide) || settled || rotating || digitSwitching || zoneSwitching || !touching) {
					break;
				}

				// Past half a box height (90 degrees) of pull, with a direction set, the card is
				// handed to startFlip to carry on to the other face. The drag is marked settled so
				// the release does not flip it again. Example: with heightPx 200, a 60 px pull
				// gives progress 0.6 and triggers this.
				if (Math.abs(progress) > .5f && directionSet) {
					if (leftSide) {
						activeLeft = true;
					} else {
						activeLeft = false;
					}

					startFlip(true);
					settled = true;
				} else {
					// Example: touchStartAngle 180 and progress -0.3 give 126; results past 360 or
					// below 0 are wrapped into 0..359.
					int angle = (int) (touchStartAngle + 180 * progress);
					if (leftSide) {
						leftAngle = (angle + 360) % 360;
						directionSet = true;
					} else {
						rightAngle = (angle + 360) % 360;
						// The first time the right card turns downward, or when it reverses from
						// upward, the side about to come into view gets the next city. That is
						// zone one when the drag began with zone two showing at 180, and zone two
						// otherwise. Reversing the other way loads the previous city by the same
						// rule.
						if (progress > 0 && (!forward || !directionSet)) {
							directionSet = true;
							forward = true;
							if (touchStartAngle == 180) {
								if (clockData.getCurrentCity() != null) {
									setZoneText(1, clockData.getNextCity().getCityName(), clockData.getNextCity().dateWeekText);
								}
							} else {
								if (clockData.getCurrentCity() != null) {
									setZoneText(2, clockData.getNextCity().getCityName(), clockData.getNextCity().dateWeekText);
								}
							}
						} else if ((progress < 0) && (forward || !directionSet)) {
							forward = false;
							directionSet = true;
							if (clockData.getCurrentCity() != null) {
								if (touchStartAngle == 180) {
									setZoneText(1, clockData.getPreviousCity().getCityName(), clockData.getPreviousCity().dateWeekText);
								} else {
									setZoneText(2, clockData.getPreviousCity().getCityName(), clockData.getPreviousCity().dateWeekText);
								}
							}
						}
					}

					invalidate();
				}

				// A live drag consumes the move without passing it to onTouchEvent.
				return true;
			default:
				break;
			}

			result = onTouchEvent(e);
		}

		return result;
	}

	/**
	 * While digits or zones are animating, touches are consumed before the superclass sees them,
	 * so no click or long click can start then.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		if (digitSwitching || zoneSwitching) {
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Animates the active card from its current angle to a resting face. When the drag began on 0,
	 * a forward flip goes to 180, and a return goes to 360 if the card is above 180 and to 0
	 * otherwise. When the drag began anywhere else, the two targets swap. Duration is 5000 ms per
	 * 180 degrees: from 60 to 180 the delta is 120 and the flip takes 3333 ms; returning from 60
	 * the delta is -60 and it takes 1666 ms.
	 */
	public void startFlip(boolean auto) {
		int startAngle;

		int delta;
		if (activeLeft) {
			startAngle = leftAngle;
		} else {
			startAngle = rightAngle;
		}

		// Angles are brought into 0..359, the range touchStartAngle also uses, before the delta is
		// measured.
		while (startAngle >= 360)
			startAngle -= 360;
		while (startAngle < 0)
			startAngle += 360;
		flipForward = auto;
		// The city is advanced before the card starts turning, so the clock's zone transition from
		// updateZoneData plays during the flip.
		if (!activeLeft && flipForward) {
			updateZoneData();
		}
		flipStartAngle = startAngle;
		if (touchStartAngle == 0) {
			if (auto) {
				delta = 180 - flipStartAngle;
			} else {
				if (flipStartAngle > 180) {
					delta = 360 - flipStartAngle;
				} else {
					delta = 0 - flipStartAngle;
				}
			}
		} else {
			if (auto) {
				if (flipStartAngle > 180) {
					delta = 360 - flipStartAngle;
				} else {
					delta = 0 - flipStartAngle;
				}
			} else {
				delta = 180 - flipStartAngle;
			}
		}
		rotating = true;
		flipDelta = delta;
		flipDuration = 5 * 1000 * Math.abs(flipDelta) / 180;
		// flipCutShort is cleared for the new flip, so its end may replay a deferred hour-format
		// change.
		flipStartTime = -1;
		flipCutShort = false;
		invalidate();
	}

	/**
	 * Passes progress t through the library interpolator with interpolatorParams and sets the
	 * active card's angle along flipDelta. finishFlip runs only once the interpolated value
	 * reaches exactly 1.
	 */
	private void animateFlip(float t) {
		float alpha = InterpolatorFactory.getInterpolator(8, 0, interpolatorParams).getInterpolation(t);
		if (activeLeft) {
			leftAngle = (int) (flipStartAngle + flipDelta * alpha);
		} else {
			rightAngle = (int) (flipStartAngle + flipDelta * alpha);
		}
		if (alpha == 1.0f) {
			if (activeLeft) {
				if (leftAngle == 0 || leftAngle == 180 || alpha == 1.0f) {
					finishFlip();
				}
			} else {
				if (rightAngle == 0 || rightAngle == 180 || alpha == 1.0f) {
					finishFlip();
				}
			}
		}
		invalidate();
	}

	/**
	 * Folds 360 back to 0 and replays a deferred hour-format change. For the left card it also
	 * stores the mode the card now rests on: digital at 180, analog at any other angle.
	 */
	private void finishFlip() {
		if (activeLeft) {
			if (leftAngle == 360) {
				leftAngle = 0;
			}
		} else {
			if (rightAngle == 360) {
				rightAngle = 0;
			}
		}
		rotating = false;
		// A 24-hour format change deferred during the flip is replayed now, unless a touch cut the
		// flip short, which sets flipCutShort.
		if (hourFormatPending && !flipCutShort) {
			onHourFormatChanged(pending24Hour);
		}
		// Only a left-card flip changes the clock mode; a right-card flip ends here, since
		// startFlip already advanced its city.
		if (activeLeft && leftAngle == 180) {
			clockData.setEnabled(true);
			digitalMode = true;
		} else if (activeLeft) {
			clockData.setEnabled(false);
			digitalMode = false;
		}
		rotating = false;
		invalidate();
	}

	/**
	 * Starts a 300 ms digit transition only when setPendingTime reports a change. It borrows the
	 * flip timing fields, which is why dispatchDraw skips it while a flip runs.
	 */
	private void startDigitalSwitch(int hour, int min, boolean is24Hour) {
		boolean timeChanged = digitalClock.setPendingTime(hour, min, is24Hour);
		if (timeChanged) {
			flipDuration = 300;
			flipStartTime = -1;
			digitSwitching = true;
			invalidate();
		}
	}

	private void animateDigitalSwitch(float alpha) {
		digitalClock.updateTransition(alpha);
		if (alpha == 1.0f) {
			finishDigitalSwitch();
		}
		invalidate();
	}

	/**
	 * Ends the switch and makes the pending digits the displayed time.
	 */
	private void finishDigitalSwitch() {
		digitSwitching = false;
		digitalClock.commitPending();
		invalidate();
	}

	/**
	 * Moves the city selection one step in the current drag direction and starts the visible
	 * clock's transition to the new zone offset through applyZoneTime. The analog clock's zone is
	 * also set directly, and so is the digital clock's when it is the hidden face. With no current
	 * city, neither the selection nor zoneSwitching changes.
	 */
	public void updateZoneData() {
		if (clockData.getCurrentCity() != null) {
			zoneSwitching = true;
			if (forward) {
				clockData.selectNext();
			} else {
				clockData.selectPrevious();
			}
			applyZoneTime(clockData.getCurrentCity().getTimeZoneOffset());
			analogClock.setTimeZone(clockData.getCurrentCity().getTimeZoneOffset());
			if (!digitalMode) {
				digitalClock.setTimeZone(clockData.getCurrentCity().getTimeZoneOffset());
			}
		}

		invalidate();
	}

	/**
	 * Starts the visible clock's transition and picks its length. In digital mode it is 80 ms per
	 * digit step reported by startTransition, so 5 steps take 400 ms; in analog mode it is a fixed
	 * 300 ms. A step count of -1 from the digital clock returns at once, and 0 keeps the previous
	 * duration and start time.
	 */
	private void applyZoneTime(float tz) {
		needsUpdate = false;
		int steps = -1;

		if (!digitalMode) {
			analogClock.startTransition(tz, this);
		} else {
			steps = digitalClock.startTransition(tz, this);
			if (steps == -1) {
				return;
			}
		}

		if (steps != -1) {
			if (steps != 0) {
				zoneDuration = (steps * 80);
			}
		} else {
			zoneDuration = 300;
		}
		if (steps != 0) {
			zoneStartTime = -1;
		}

		invalidate();
	}

	/**
	 * Advances whichever clock is showing and finishes the transition when progress reaches 1.
	 */
	private void animateZoneTransition(float t) {
		if (!digitalMode) {
			analogClock.animateTransition(t);
		} else {
			digitalClock.scrollDigits(t);
		}

		if (t == 1f) {
			finishZoneTransition();
		}
		invalidate();
	}

	/**
	 * Settles the animated clock and sets times from clockData; the digital clock is set here only
	 * when it is the hidden face.
	 */
	public void finishZoneTransition() {
		if (digitalMode) {
			digitalClock.reset();
		} else {
			analogClock.reset();
		}

		analogClock.setTime(clockData.getShiftedHour(), clockData.getShiftedMinute());
		if (!digitalMode) {
			digitalClock.setTime(clockData.getShiftedHour(), clockData.getShiftedMinute(), clockData.isClock24Hour());
		}
		zoneSwitching = false;
		invalidate();
	}

	public GLView getContentView() {
		return this;
	}

	public int getVersion() {
		return 0;
	}

	public boolean onApplyTheme(Bundle theme) {
		return false;
	}

	/**
	 * Asks the clock data to remove this widget's entry and stops listening to ClockManager; the
	 * broadcast receiver stays registered until onRemove.
	 */
	public void onDelete() {
		clockData.requestRemoveWidget();
		ClockManager.getInstance(mContext).removeListener(this);
	}

	public void onEnter() {
	}

	public void onLeave() {
	}

	/**
	 * Cancels the alarm, releases the clock data and unregisters the date receiver, then drops
	 * mContext, which startClockService checks before use.
	 */
	public void onRemove() {
		alarmHelper.cancel();
		clockData.release();
		mContext.unregisterReceiver(dateReceiver);
		mContext = null;
	}

	/**
	 * Reads the widget id under the gowidget_Id key and creates the city clock manager only on the
	 * first call; later calls just update widgetId.
	 */
	public void onStart(Bundle param) {

		this.widgetId = param.getInt("gowidget_Id");
		if (clockData == null) {
			this.clockData = new CityClockManager(this.mContext, this, this.widgetId);
		}
	}

	@Override
	public void onUpdateFinished() {
		// Runs once the clock data has loaded. Both zone sides get the current city, both clocks
		// get the shifted time, and the left card is placed on the face for the stored mode.
		// Setting started here enables drawing.
		if (clockData.getCurrentCity() != null) {
			setZoneText(1, clockData.getCurrentCity().getCityName(), clockData.getCurrentCity().dateWeekText);
			setZoneText(2, clockData.getCurrentCity().getCityName(), clockData.getCurrentCity().dateWeekText);
		}
		analogClock.setTime(clockData.getShiftedHour(), clockData.getShiftedMinute());
		digitalClock.setTime(clockData.getShiftedHour(), clockData.getShiftedMinute(), clockData.isClock24Hour());
		digitalMode = clockData.isEnabled();
		// leftAngle 180 rests the left half on the digital face and 0 on the analog face.
		if (digitalMode) {
			leftAngle = 180;
		} else {
			leftAngle = 0;
		}
		startClockService();
		started = true;
		invalidate();
	}

	/**
	 * Asks this package's clock service to begin time updates; it is skipped once onRemove has
	 * dropped the context.
	 */
	private void startClockService() {
		Intent intent = new Intent("com.go.launchershell.wordlclockwidget.activity.ClockService");
		intent.putExtra("STAER_TIME_UPDATE", true);
		if (mContext != null) {
			intent.setPackage(mContext.getPackageName());
			mContext.startService(intent);
		}
	}

	public void onStop() {
	}

	/**
	 * A null callback keeps the previous one.
	 */
	public void setWidgetCallback(WidgetCallback callback) {
		if (callback != null) {
			this.widgetCallback = callback;
		}
	}

	/**
	 * Acts only on a press that never passed the drag slop, and only while no flip or zone
	 * transition runs. A press on the right half posts a FullViewLauncher to run after the next
	 * rendered frame; a press on the left half starts the alarm service.
	 */
	public void onClick(GLView view) {
		if (clockData != null) {
			pressRightVisible = false;
			pressLeftVisible = false;
			invalidate();
			if (pressed && !zoneSwitching && !rotating) {
				if (downX > offsetX + rightPadding.left) {
					MainView.this.postOnFrameRendered(new FullViewLauncher(this));
				} else {
					if (!rotating)
						startAlarmService();
				}
			}
		}
	}

	/**
	 * Wraps bitmap and nine-patch resources as GL drawables and returns null for any other
	 * drawable type.
	 */
	private GLDrawable loadDrawable(int resource) {
		Drawable drawable = getResources().getDrawable(resource);
		GLDrawable glDrawable = null;
		if (drawable instanceof BitmapDrawable) {
			glDrawable = new BitmapGLDrawable((BitmapDrawable) drawable);
		} else if (drawable instanceof NinePatchDrawable) {
			glDrawable = new NinePatchGLDrawable((NinePatchDrawable) drawable);
		}
		return glDrawable;
	}

	/**
	 * Defers the change while a card turns or a drag is live, keeping only the latest format.
	 * Otherwise it refreshes the analog time and starts a digit switch, unless a zone transition
	 * is running, and refreshes both date texts from the current city.
	 */
	@Override
	public void onHourFormatChanged(boolean is24Hour) {
		if (rotating || touching) {
			hourFormatPending = true;
			pending24Hour = is24Hour;
			return;
		}
		hourFormatPending = false;
		if (!zoneSwitching) {
			analogClock.setTime(clockData.getShiftedHour(), clockData.getShiftedMinute());
			startDigitalSwitch(clockData.getShiftedHour(), clockData.getShiftedMinute(), is24Hour);
		}
		if (clockData.getCurrentCity() != null) {
			setDateText(1, clockData.getCurrentCity().dateWeekText);
			setDateText(2, clockData.getCurrentCity().dateWeekText);
		}
		invalidate();
	}

	/**
	 * Sends the clock service a startalarm flag in its extras, limited to this package.
	 */
	private void startAlarmService() {
		Intent intent = new Intent("com.go.launchershell.wordlclockwidget.activity.ClockService");
		Bundle extras = new Bundle();
		extras.putBoolean("startalarm", true);
		intent.putExtras(extras);
		intent.setPackage(mContext.getPackageName());
		this.mContext.startService(intent);
	}

	/**
	 * Counts only a press that stayed within the drag slop; it hides the overlays and performs the
	 * view's long click.
	 */
	public boolean onLongClick(GLView view) {
		if (clockData != null) {
			if (pressed) {
				pressLeftVisible = false;
				pressRightVisible = false;
				invalidate();
				this.performLongClick();
				return true;
			}
		}
		return false;
	}

	/**
	 * Both clocks read the city-shifted time through this and getMinute.
	 */
	@Override
	public int getHour() {
		return clockData.getShiftedHour();
	}

	@Override
	public int getMinute() {
		return clockData.getShiftedMinute();
	}

	public boolean onActivate(boolean removeStack, Bundle parms) {
		return false;
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public boolean onDeactivate(boolean force, Bundle data) {
		return true;
	}

	@Override
	public void onTimeTick() {
		
	}

	/**
	 * Shifts the superclass hit rectangle by the centring offsets, in step with where dispatchDraw
	 * places the box.
	 */
	@Override
	public void getHitRect(Rect rect) {
		super.getHitRect(rect);
		rect.left += offsetX;
		rect.right += offsetX;
		rect.top += offsetY;
		rect.bottom += offsetY;
	}

	/**
	 * Both zones get the same date, whichever side is visible.
	 */
	@Override
	public void onDateChanged() {
		setDateText(1, clockData.getDisplayDate());
		setDateText(2, clockData.getDisplayDate());
	}

	/**
	 * Both sides show the current city, then a RefreshRunnable is posted to the view's queue.
	 */
	@Override
	public void onCitiesChanged() {
		if (clockData.getCurrentCity() != null) {
			setZoneText(1, clockData.getCurrentCity().getCityName(), clockData.getCurrentCity().dateWeekText);
			setZoneText(2, clockData.getCurrentCity().getCityName(), clockData.getCurrentCity().dateWeekText);
		}
		MainView.this.post(new RefreshRunnable(this));
	}

	@Override
	public void onCityRemoved(int index) {
		
	}

	@Override
	public void onCityAdded() {
		
	}

	@Override
	public void onSettingsChanged() {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
	}

	/**
	 * Only the digital clock is refreshed here.
	 */
	@Override
	public void onRefreshRequested() {
		digitalClock.setTime(clockData.getShiftedHour(), clockData.getShiftedMinute(), clockData.isClock24Hour());
	}

	/**
	 * super.dispatchTouchEvent is not called; handleTouch calls this view's onTouchEvent itself
	 * when needed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}

	/**
	 * Switches the zones to the split area and date layout, requesting a new layout so onLayout
	 * applies it. It then sets one zone's city name on a single line, with its date. Zone numbers
	 * other than 1 and 2 change only the layout.
	 */
	private void setZoneText(int zone, String cityName, String date) {
		if (attached) {
			twoLines = true;
			this.requestLayout();
			areaText1.setSingleLine();
			areaText2.setSingleLine();
			if (zone == 1) {
				areaText1.setText(cityName);
				dateText1.setText(date);
			} else if (zone == 2){
				areaText2.setText(cityName);
				dateText2.setText(date);
			}
		}
	}

	/**
	 * Updates a date only while attached; zones other than 1 and 2 are ignored.
	 */
	private void setDateText(int zone, String date) {
		if (attached) {
			if (zone == 1) {
				dateText1.setText(date);
			} else if (zone == 2){
				dateText2.setText(date);
			}
		}
	}

	@Override
	public void onCityDataReady() {
		
	}

	/**
	 * Posts the task to this view's message queue rather than running it at once, even when called
	 * on the UI thread.
	 */
	@Override
	public void runOnUiThread(Runnable task) {
		MainView.this.post(task);
	}

	/**
	 * Clears the clock data first, then shows the add-city prompt on both zones.
	 */
	@Override
	public void reset() {
		clockData.reset();
		resetZoneText();
	}
	
	public void onClearMemory() {
	}
	
	/**
	 * Shrinks the zone texts from base sizes of 20 and 17 but never enlarges them: scale 0.75
	 * gives 15 and 12.75, and any scale above 1 leaves the sizes unchanged. Does nothing unless
	 * attached is set.
	 */
	public void setTextScale(float scale) {
		if (attached) {
			if (scale > 1f) {
				return;
			}
			areaText1.setTextSize(areaTextSize * scale);
			dateText1.setTextSize(dateTextSize * scale);
			areaText2.setTextSize(areaTextSize * scale);
			dateText2.setTextSize(dateTextSize * scale);
		}
	}
}
