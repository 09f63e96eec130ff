/*
 * Renders a 3D world-clock widget in a GL frame layout. It scales a base clock view to fit, and it
 * turns touches into clicks, city-switching drags and a tilting wave animation. Touches enter
 * through dispatchTouchEvent and go to handleTouch, which ray-casts against the click view to pick
 * one of four regions and starts a wave when none is hit. On release it either resolves the region
 * for onClick or switches city after a long vertical drag. dispatchDraw advances the wave slots,
 * the label fade and the seconds tween before drawing children. Full-view and alarm requests made
 * while a wave or base animation runs are kept as flags and fired later. City data comes from a
 * CityClockManager created in onStart, and callbacks such as onUpdateFinished and
 * onHourFormatChanged use it without a null check.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.go.gl.animation.Transformation3D;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.util.Vector3f;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.go.gowidget.core.IGoWidget3D;
import com.go.gowidget.core.WidgetCallback;
import com.go.launchershell.wordlclockwidget.activity.FullViewActivity;
import com.go.launchershell.wordlclockwidget.handler.AlarmManagerHelper;
import com.go.launchershell.wordlclockwidget.handler.CityClockManager;
import com.go.launchershell.wordlclockwidget.handler.ClockEventListener;
import com.go.launchershell.wordlclockwidget.handler.ClockHost;
import com.go.launchershell.wordlclockwidget.handler.ClockManager;
import com.go.launchershell.wordlclockwidget.handler.SineWave;
import com.elrilia.model.Matrix2;
import com.elrilia.model.Point;
import com.elrilia.model.Ray;
import com.elrilia.nextlauncher.widget.component.AbsMs3dView;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

public class SoftTestView extends GLFrameLayout implements GLView.OnClickListener,
		GLView.OnLongClickListener, IGoWidget3D, ClockEventListener, ClockHost, TimeListener {
	private Context context;
	SoftMsBaseView baseView;
	ClickView clickView;
	/**
	 * Uniform fit factor set in onSizeChanged; dispatchDraw scales around the view centre by it,
	 * and hitTest and getWorldMatrix must apply the same value so picking matches what is drawn.
	 */
	private float scale = 1;
	private Time time = new Time();
	private boolean ready = false;
	private boolean citiesLoaded = false;
	CityClockManager cityManager;
	private float touchDownX;
	private float touchDownY;
	/**
	 * Candidate region indices handed to clickView.pickIndex; regions 0 to 3 map to alarm, next
	 * city, full view and previous city in onClick.
	 */
	private static final int[] hitIndices = { 0, 1, 2, 3 };

    /**
     * Slot 0 wave parameters.
     */
    private static final float SLOT0_PERIOD = (float) (2 * Math.PI * 2);
    private static final float SLOT0_PHASE  = 0.0f;
    private static final float SLOT0_AMP    = 45.0f;

    /**
     * Slot 1 wave parameters.
     */
    private static final float SLOT1_FREQ   = 2.0f;
    private static final float SLOT1_PHASE  = 0.0f;
    private static final float SLOT1_AMP    = 45.0f;

    /**
     * Slot lock status.
     */
    private static final int  SLOT_COUNT = 3;
    /**
     * True while a slot's wave is running; several slots can run at once and their rotations stack
     * in dispatchDraw.
     */
    private boolean[] mSlotLocks = new boolean[SLOT_COUNT];
    /**
     * Cached OR of mSlotLocks, recomputed in removeSlotLock; openFullView and onClick defer their
     * actions while it is true.
     */
    private boolean mHasAnyLock = false;
    /**
     * A value of -1 marks a freshly locked slot; the next dispatchDraw replaces it with the
     * current animation time so progress starts at zero on the first drawn frame.
     */
    private long[] mSlotStartTime = new long[SLOT_COUNT];

    /**
     * wave tween parameters.
     */
    private int mWaveDuration = 2000;
    private static final int BASE_WAVE_DURATION = 1500;

   boolean dateChangePending = false;
   private float margin;
   /**
    * Reused across hitTest calls; modelRay receives touchRay mapped through the world matrix.
    */
   private Ray touchRay = new Ray();
   private Ray modelRay = new Ray();
   private Matrix2 vMatrix = new Matrix2();
   private Matrix2 matTemp = new Matrix2();
   private Vector3f[] hitTriangle = new Vector3f[] { new Vector3f(),
   new Vector3f(), new Vector3f() };
   /**
    * Cleared by onSizeChanged so getWorldMatrix rebuilds vMatrix for the new size and scale.
    */
   private boolean matUpToDate;
   private float lastTouchX;
   private float lastTouchY;

   private float deltaYaw;
   private float deltaPitch;

   /**
    * Set on ACTION_DOWN and cleared once a drag passes touch slop or onClick consumes it; onClick
    * and onLongClick act only while it is true.
    */
   private boolean click = true;
   private boolean secondAnimating;
   private int secTweenStart;
   private int secTweenEnd;
   private long startTime;
   private long startTime2 = 0;

   /**
    * curSecond walks one step per frame from secTweenStart to secTweenEnd, and lastSecond holds
    * the last second shown on the base view.
    */
   private int curSecond;
   private int lastSecond;
   private Transformation3D trans = new Transformation3D();
   private Transformation3D trans2 = new Transformation3D();

   private int secVal = 500;
   private int mTwoThirdsWidth;
   	/**
   	* alarm
   	*/
   private AlarmManagerHelper alarmHelper;

	public SoftTestView(Context context) {
		super(context);
		// Both constructors run init before inflation completes, so context and margin are set
		// when onFinishInflate registers the receiver and computes globalScale.
		init(context);
	}

	public SoftTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		baseView = (SoftMsBaseView) findViewById(R.id.base);
		clickView = (ClickView) findViewById(R.id.click);
		baseView.setListener(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float baseViewRadius = baseView.getRadius();
		float size = Math.min(metrics.widthPixels, metrics.heightPixels);
		// Fits the base view radius into the shorter screen side minus the margin; for example, a
		// 1080 px short side, a 15 px margin and a radius of 355 give (1080 - 15) / 355 = 3.0.
		AbsMs3dView.globalScale = (size - margin) / baseViewRadius;
		setDrawingCacheDepthBuffer(true);

		AbsMs3dView.globalScale = 1.0f;

		setOnClickListener(this);
		baseView.setOnClickListener(this);

		alarmHelper = new AlarmManagerHelper();

		// add date change listener
		dateReceiver = new SoftTestViewDateReceiver(this);
		IntentFilter filter = new IntentFilter("NEXT_CLOCK_DATECHANGE_BROADCAST");
		// Registered with the context saved by init; onRemove unregisters this same receiver.
		context.registerReceiver(dateReceiver, filter);

		// Records the current time and starts the redraw thread if it is not already running.
		refreshClock();
	}

	private void init(Context context) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Five density-independent pixels; at density 3 this is 15 px.
		margin = 5 * metrics.density;
		this.context = context;
		dateChangePending = false;
		ClockManager clockManager = ClockManager.getInstance(this.context);
		// Paired with removeListener in onDelete.
		clockManager.addListener(this);
	}
        /**
         * Frame index passed with mAlpha to baseView.setFrameProgress on every frame.
         */
        private static final int FIRST_LABEL_SLOT = 14;

   // Slot
    private int findOldestSlot() {
        // Picks the slot with the smallest start time, and ties keep the lowest index; with times
        // {T, 0, 0} it returns 1, and a slot marked -1 is picked ahead of any timestamped one.
        long oldest = Long.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (mSlotStartTime[i] < oldest) {
                oldest = mSlotStartTime[i];
                index = i;
            }
        }
        return index;
    }

    /**
     * Marking the start time -1 defers the real start to the next frame in dispatchDraw.
     */
    private void addSlotLock(int index) {
        mSlotLocks[index] = true;
        mSlotStartTime[index] = -1;
        mHasAnyLock = true;
    }

    private void removeSlotLock(int index) {
        mSlotLocks[index] = false;
        // Rescans all slots instead of clearing the flag outright, so a still-running slot keeps
        // mHasAnyLock true.
        mHasAnyLock = false;
        for (int i = SLOT_COUNT - 1; i > -1; i--) {
            if (mSlotLocks[i]) {
                mHasAnyLock = true;
            }
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
      // Depth state is captured here and restored after the children draw, so the widget's changes
      // do not leak into the rest of the scene.
      boolean depthTestEnabled = canvas.isDepthEnabled();
      boolean depthMaskEnabled = canvas.isDepthMask();
      canvas.save();
      canvas.clearBuffer(false, true, false);

      // Scales about the view centre; the y offsets are negated, matching the (x, -y) mapping that
      // hitTest uses for touch coordinates.
      canvas.translate(getWidth() / 2, -getHeight() / 2, 0);
      canvas.scale(scale, scale, scale);
      canvas.translate(-getWidth() / 2, getHeight() / 2, 0);

     // startFade sets startTime to -1, so the fade clock starts on the first frame drawn after the
     // request.
     if (startTime == -1) {
         startTime = AnimationUtils.currentAnimationTimeMillis();
     }

     // slot
     if (mHasAnyLock) {
         long elapsed;
         float progress;
         for (int i = 0; i < SLOT_COUNT; i++) {
            // Starts the clock of any slot just locked by setupWaves before its progress is
            // measured.
            if (mSlotStartTime[i] == -1) {
                mSlotStartTime[i] = AnimationUtils.currentAnimationTimeMillis();
             }
             if (mSlotLocks[i]) {
                 elapsed = AnimationUtils.currentAnimationTimeMillis() - mSlotStartTime[i];
                 // progress = elapsed / mWaveDuration, clamped to [0, 1]. For example, 750 ms
                 // into 1500 ms gives 0.5. Rotations from several locked slots compose inside the
                 // same saved canvas.
                 progress = Math.max(0.0f, Math.min((float) elapsed / mWaveDuration, 1.0f));
                 // virtualDir is the current tilt times the sum of the axis components. While a
                 // full view or alarm is pending, the wave keeps playing until this drops below
                 // 10, and then all slots end at once and the pending action fires.
                 final float virtualDir = mWaveAmounts[i] * mWaveDeltaX[i] + mWaveAmounts[i]
                        * mWaveDeltaY[i];

                // FULL VIEW
                if (!(mFullViewRequested || mAlarmRequested)
                            || !(Math.abs(virtualDir) < 10.0f)) {
                     updateSlot(i, progress);
                     // Rotates about an axis through the view centre; for a touch right of and
                     // above centre, setupWaves stored (-1, -1), so the axis is (1, -1, 0) and the
                     // angle is the slot's current wave amount.
                     canvas.translate(mBaseViewOffsets[0], mBaseViewOffsets[1], 0);
                     canvas.rotateAxisAngle(mWaveAmounts[i] * 1.0f, -mWaveDeltaX[i],
                             mWaveDeltaY[i], 0);
                     canvas.translate(-mBaseViewOffsets[0], -mBaseViewOffsets[1], 0);
                 } else {
                     // Ends every running slot, which also fires the pending full-view or alarm
                     // request.
                     finishAllSlots();
                 }
             }
         }
     }

      // Progress runs from 0 to 1 over mFadeDuration, measured from startTime.
      if (mFading) {
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        float progress = Math.max(0, Math.min((float) elapsed / mFadeDuration,
        1));
        updateFade(progress);
        }

      // Pushed every frame, so mAlpha stays at its last value once the fade stops.
      baseView.setFrameProgress(FIRST_LABEL_SLOT, mAlpha);

      // Advances the seconds tween by one step per frame until secTweenEnd is reached.
      if (secondAnimating) {
        stepSecond();
      }

         // Children draw inside the saved, scaled and rotated canvas; restore comes after so every
         // transform above applies to them.
         super.dispatchDraw(canvas);

        canvas.restore();
        canvas.setDepthEnable(depthTestEnabled);
        canvas.setDepthMask(depthMaskEnabled);
    }

    /**
     * Per-slot wave state indexed by slot number: the current tilt angle and the two axis
     * components set by setupWaves.
     */
    private float mWaveAmounts[] = new float[5];
    private float mWaveDeltaX[] = new float[5];
    private float mWaveDeltaY[] = new float[5];
    /**
     * View centre in GL coordinates, (w / 2, -h / 2), set in onSizeChanged and used as the pivot
     * for wave rotations and as the origin for touch deltas.
     */
    private float[] mBaseViewOffsets = new float[2];
    private float[] mBaseViewScales = new float[] { 1, 1 };
    private SineWave[] mWaves = new SineWave[2];

    private void setupWaves() {
     // Claims the oldest slot, so a new touch restarts whichever wave started earliest when all
     // slots are busy.
     int index = findOldestSlot();
     addSlotLock(index);

     float period = SLOT0_PERIOD;
     float phase = SLOT0_PHASE;
     float amp = SLOT0_AMP;
     if (mWaves[0] == null) {
         mWaves[0] = new SineWave(period, phase, amp);
     } else {
         mWaves[0].setParameters(period, phase, amp);
     }

     // With mBaseViewScales[1] at 1, the integer part of 2.0 is 2, giving a period of 4π and an
     // amplitude of 45.
     period = (float) ((int) (SLOT1_FREQ * mBaseViewScales[1]) * 2 * Math.PI);
     phase = SLOT1_PHASE;
     amp = SLOT1_AMP * mBaseViewScales[1];
     if (mWaves[1] == null) {
       mWaves[1] = new SineWave(period, phase, amp);
     } else {
       mWaves[1].setParameters(period, phase, amp);
     }

     // Stretches the duration by the larger scale; at scale 1 it is 1500 ms.
     mWaveDuration = (int) (BASE_WAVE_DURATION * Math.max(mBaseViewScales[0],
        mBaseViewScales[1]));

     // Touch offset from the view centre; adding mBaseViewOffsets[1] (-h / 2) to touchDownY
     // subtracts half the height.
     float deltaX = touchDownX - mBaseViewOffsets[0];
     float deltaY = touchDownY + mBaseViewOffsets[1];
     float tan = 0;

     // Example: w = h = 400 and a touch at (300, 100) gives deltaX 100 and deltaY -100; the touch
     // is right of centre, so tan = -1 and the y component is -1.
     if (touchDownX > mBaseViewOffsets[0]) {
       tan = deltaY / deltaX;
       mWaveDeltaY[index] = -1.0f;
     } else {
       mWaveDeltaY[index] = 1.0f;
       tan = -deltaY / deltaX;
     }
     // A touch exactly on the centre column divides by zero, giving an infinite or NaN value, so
     // the x component falls back to 0.
     if (Float.isInfinite(tan) || Float.isNaN(tan)) {
       tan = 0;
     }
     mWaveDeltaX[index] = tan;
     invalidate();
   }

   private void updateSlot(int slot, float interpolatedTime) {
    // At full progress the slot is unlocked, but its final amount is still evaluated below for
    // this frame.
    if (interpolatedTime == 1.0f) {
        finishSlot(slot);
    }
    // The tilt at each moment comes from mWaves[0] sampled at the slot's progress.
    mWaveAmounts[slot] = mWaves[0].evaluate(interpolatedTime);
    invalidate();
    }

   private void finishSlot(int slot) {
       removeSlotLock(slot);
    }

    private void finishAllSlots() {
        // Forces each running slot to its end state, then clears its lock so mHasAnyLock becomes
        // false before the deferred actions run.
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (mSlotLocks[i]) {
                updateSlot(i, 1.0f);
                finishSlot(i);
            }
        }

        // The pending flags are checked after the locks are cleared; openFullView would otherwise
        // defer itself again.
        if (mFullViewRequested) {
            openFullView();
        }
        if (mAlarmRequested) {
           startAlarmService();
         }

        invalidate();
    }

    // base view fade state
    private float mAlpha = 1.0f;

    /**
     * Ensures refreshSlots runs once per fade, at the invisible midpoint.
     */
    boolean mHasFiredFadeAction = false;

    private boolean mFading = false;
    private int mFadeDuration = 500;

    private void startFade() {
        mFading = true;
        // startTime -1 tells dispatchDraw to stamp the fade start on the next frame.
        startTime = -1;
        mHasFiredFadeAction = false;
        invalidate();
    }

    private void updateFade(float interpolatedTime) {
        if (interpolatedTime == 1.0f) {
            stopFade();
          }
        // Labels are refreshed past the halfway point, when the fade is at its most transparent.
        if (interpolatedTime > 0.5 && !mHasFiredFadeAction) {
            baseView.refreshSlots();
            mHasFiredFadeAction = true;
        }
        // Alpha follows a V shape: 1 at t = 0, 0 at t = 0.5, back to 1 at t = 1; for example, t =
        // 0.25 gives 0.5.
        mAlpha = (float) (Math.abs(0.5 - interpolatedTime) / 0.5);
        invalidate();
   }

    private void stopFade() {
        mFading = false;
    }

    public boolean handleTouch(MotionEvent event) {
        boolean handled = false;
        // No touch is handled before onStart has created cityManager.
        if (cityManager != null) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                lastTouchX = x;
                lastTouchY = y;
                click = true;
                touchMoved = false;
                // A touch outside all four regions returns -1 and starts a tilt wave from the
                // touch point instead.
                mTouchRegion = hitTest(touchDownX, touchDownY);

                if (mTouchRegion < 0) {
                    setupWaves();
                }

                setTouchRegionSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:

                // Maps pixels to degrees at 200 px per full turn; a 50 px move gives 90.
                deltaYaw = (x - lastTouchX) / 200 * 360;
                deltaPitch = (y - lastTouchY) / 200 * 360;

                // A gesture becomes a drag only once it passes touch slop and the base view is
                // idle; from then on it can no longer click.
                if (!touchMoved
                        && (Math.abs(x - touchDownX) > getTouchSlop() || Math
                                .abs(y - touchDownY) > getTouchSlop())
                        && !baseView.isAnimating()) {
                    touchMoved = true;
                    click = false;
                    if (mTouchRegion >= 0 && mTouchRegion < 4) {
                        setTouchRegionSelected(false);
                    }
                }

                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the pressed look set on ACTION_DOWN, unless the drag already cleared it.
                if (mTouchRegion >= 0 && mTouchRegion < 4) {
                    setTouchRegionSelected(false);
                }

                // A tap re-resolves the region at the down point so onClick, reached through
                // super.onTouchEvent below, acts on it.
                if (!touchMoved) {
                    mTouchRegion = hitTest(touchDownX, touchDownY);
                } else {
                    // A drag shorter than a quarter of the height only refreshes; for h = 400, a
                    // 150 px downward drag passes the 100 px threshold and selects the next city.
                    if (Math.abs(y - touchDownY) < getHeight() / 4) {
                        refreshBase();
                    } else {
                        if (y > touchDownY) {
                            nextCity();
                        } else {
                            previousCity();
                        }
                    }
                }
                break;
            }
            // Passes the event to this view's own click and long-click handling, which calls
            // onClick and onLongClick.
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    private int mTouchRegion = -1;
    private boolean touchMoved = false;


    private void nextCity() {
        if (!baseView.isAnimating()) {
            cityManager.selectNext();
            onHourFormatChanged(cityManager.isClock24Hour());
            baseView.moveNext();
        }
    }


    private void refreshBase() {
        baseView.refresh();
    }


    private void previousCity() {
        if (!baseView.isAnimating()) {
            cityManager.selectPrevious();
            onHourFormatChanged(cityManager.isClock24Hour());
            baseView.movePrevious();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * All events go to handleTouch and are not passed on through super.dispatchTouchEvent.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            // The fit factor is the smaller of the width and height ratios, with 5 px of padding
            // on the content; w = 300 with content 145 and h = 200 with content 95 both give 2, so
            // scale is 2.
            float ratio = w * 1.0f / (baseView.getContentWidth() + 5.0f);
            float heightRatio = 1.0f;
            if (h > 0) {
                heightRatio = h * 1.0f / (baseView.getContentHeight() + 5.0f);
            }
            ratio = Math.min(ratio, heightRatio);

            scale = ratio;
            mBaseViewW = baseView.getContentWidth() * scale;
            mBaseViewH = baseView.getContentHeight() * scale;
            mTwoThirdsWidth = w / 3 * 2;
            // Centre in GL coordinates with y negated; these offsets drive both wave pivots and
            // touch deltas.
            mBaseViewOffsets[0] = w / 2;
            mBaseViewOffsets[1] = -h / 2;
            matUpToDate = false;

        }
    }

    // widget interface methods

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public GLView getContentView() {
        return this;
    }

    @Override
    public void setWidgetCallback(WidgetCallback linkage) {
    }

    volatile int mWidgetId;

    boolean clockRunning = false;

    @Override
    public void onStart(Bundle savedState) {
        // The widget id is read before cityManager is created, and only the first onStart creates
        // it.
        mWidgetId = savedState.getInt("gowidget_Id");
        if (cityManager == null) {
            cityManager = new CityClockManager(context, this, mWidgetId);
        }
    }


    @Override
    public void onUpdateFinished() {
        int hour = cityManager.getShiftedHour();
        int min = cityManager.getShiftedMinute();
        baseView.setTime(hour, min, cityManager.isClock24Hour());
        int sz = cityManager.getNumCities();
        String[] labels = new String[sz];
        for (int i = 0; i < sz; ++i) {
            labels[i] = cityManager.getCityName(i);
        }
        baseView.setLabels(labels);
        int index = cityManager.getCurrentIndex();
        baseView.selectItem(index);

        // Enables onClick and syncSecond, which both wait for the first full load.
        citiesLoaded = true;
    }

    @Override
    public void onStop() {
        clockRunning = false;
    }

    @Override
    public void onDelete() {
        clockRunning = false;
        cityManager.requestRemoveWidget();
        ClockManager clockManager = ClockManager.getInstance(this.context);
        clockManager.removeListener(this);
    }

    @Override
    public void onRemove() {
        alarmHelper.cancel();

        cityManager.release();

        // Unregisters the receiver from onFinishInflate; context is null afterwards, so
        // startAlarmService and openFullView can no longer run.
        context.unregisterReceiver(dateReceiver);
        context = null;

    }

    @Override
    public boolean onApplyTheme(Bundle theme) {
        return false;
    }

    @Override
    public void onEnter() {
        refreshClock();
    }

    @Override
    public void onLeave() {
        clockRunning = false;
    }

    @Override
    public void onClearMemory() {
    }

    @Override
    public boolean onActivate(boolean fromTheme, Bundle animation) {
        return false;
    }

    @Override
    public boolean onDeactivate(boolean fromTheme, Bundle animation) {
        return false;
    }

    private float mBaseViewW;
    private float mBaseViewH;

    private void startAlarmService() {
        if (cityManager != null) {
            mAlarmRequested = false;
            // The service is named by action and limited to this app's package with setPackage;
            // the extra asks it to start the alarm.
            Intent intent = new Intent(
                    "com.go.launchershell.wordlclockwidget.activity.ClockService");
            Bundle bundle = new Bundle();
            bundle.putBoolean("startalarm", true);
            intent.putExtras(bundle);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        }
    }

    private void startSecondAnim(int fromSecond, int toSecond) {
        secondAnimating = true;
        secTweenStart = fromSecond;
        secTweenEnd = toSecond;
        curSecond = secTweenStart;

        invalidate();
    }

    private void stepSecond() {
        // On reaching the target, the tween ends instead of stepping past it.
        if (curSecond == secTweenEnd) {
            finishSecondAnim();
            return;
        }
        // The direction is fixed by the endpoints; from 58 to 2 it steps down through 57, 56 and
        // so on.
        if (secTweenEnd > secTweenStart) {
            curSecond++;
        } else {
            curSecond--;
        }
        baseView.setSecond(curSecond);
        invalidate();

    }

    private void finishSecondAnim() {
        secondAnimating = false;
        lastSecond = secTweenEnd;

        // syncSecond cleared clockRunning before the tween, so this starts a new redraw thread.
        startClockTask();
    }

    final void syncSecond() {
        if (citiesLoaded) {
            time.setToNow();
            // Gaps over five seconds are tweened one second per frame, for example 10 to 40 over
            // 30 frames; smaller gaps jump straight to the new second.
            if (Math.abs(lastSecond - time.second) > 5) {
                clockRunning = false;
                startSecondAnim(lastSecond, time.second);
            } else {
                if (lastSecond != time.second) {
                    baseView.setSecond(time.second);
                    lastSecond = time.second;
                    this.invalidate();
                }
            }
        }
    }

    private void openFullView() {
        // While a base animation or wave runs, only the request is stored; finishAllSlots or
        // onTimeChanged retries it later.
        if (baseView.isAnimating() || mHasAnyLock) {
            mFullViewRequested = true;
            return;
        }

        mFullViewRequested = false;
        Intent iFullView = new Intent(context, FullViewActivity.class);
        // NEW_TASK is needed when starting an activity from a context that is not an Activity.
        iFullView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        iFullView.putExtra(
                "start_clock_activity_widget_id", mWidgetId);
        context.startActivity(iFullView);

    }

    private void refreshClock() {
        time.setToNow();
        startClockTask();
    }

    @Override
	public void onClick(GLView v) {
        // Acts only after cities are loaded and only for taps that did not turn into drags.
        if (citiesLoaded && click) {
            switch (mTouchRegion) {
            case 0:
                // alarm

                if (mHasAnyLock) {
                    mAlarmRequested = true;
                    break;
                }

                startAlarmService();
                break;
            case 1:
                // With no cities to switch to, the next and previous regions open the full view.
                if (cityManager.getNumCities() == 0) {
                    openFullView();
                    break;
                }
                nextCity();
                break;
            case 2:
                openFullView();
                break;
            case 3:
                if (cityManager.getNumCities() == 0) {
                    openFullView();
                    break;
                }
                previousCity();
                break;
            default:
                break;
            }
            // Consumes the tap so it fires at most once per touch.
            click = false;
        }
    }

    @Override
    public boolean onLongClick(GLView v) {
        boolean handled = false;
        // Only a gesture that is still a tap counts as a long click.
        if (cityManager != null && click) {
            performLongClick();
            handled = true;
        }
        return handled;
    }

    /**
     * Returns the index of the touched region, or -1 if none was hit.
     */
    private int hitTest(float x, float y) {
        int index = -1;
        GLContentView owner = getGLRootView();
        if (owner != null) {

            final float[] cameraLoc = new float[3];
            owner.getCameraWorldPosition(cameraLoc);
            int[] pos = new int[2];
            getLoactionInGLViewRoot(pos);

            Matrix2 frameMatrix = getWorldMatrix();
            // The ray starts at the camera, shifted by this view's position in the GL root (y
            // added because GL y points up), and aims at the touch point with y negated.
            touchRay.setOrigin(cameraLoc[0] - pos[0], cameraLoc[1]
                    + pos[1], cameraLoc[2]);
            touchRay.setTarget(x, -y, 0);

            Vector3f p = new Vector3f();
            Point center = clickView.getCenter();
            float[] center2 = { center.x, center.y, center.z };
            // Maps the click view's centre into world space with the current world matrix.
            frameMatrix.mapVector(center2, 0, p, 1);
            float radius = clickView.getRadius() * scale * AbsMs3dView.globalScale;
            // The bounding-sphere test is a quick reject; only a hit on the sphere goes on to the
            // per-region pick in model space.
            if (touchRay.intersectsSphere(p, radius)) {
                touchRay.transform(frameMatrix, modelRay);
                index = clickView.pickIndex(modelRay, hitTriangle, hitIndices);
            }
        }
        return index;
    }

    /**
     * Builds the view-to-world matrix; cached until the size changes.
     */
    private Matrix2 getWorldMatrix() {
        // matUpToDate is true while vMatrix is current. onSizeChanged sets it to false to force a
        // rebuild. The matrix repeats the centre scale done in dispatchDraw
        // and then appends baseView's frame matrix.
        if (getWidth() > 0 && !matUpToDate) {
            vMatrix.clear();
            matTemp.clear();

            vMatrix.setTranslate(getWidth() / 2,
            -getHeight() / 2, 0);
            matTemp.clear();

            matTemp.setScale(scale, scale, scale);
            vMatrix.compose(matTemp);
            matTemp.clear().setTranslate(-getWidth() / 2,
            getHeight() / 2, 0);
            vMatrix.compose(matTemp);

            matTemp = baseView.getModelMatrix();
            vMatrix.compose(matTemp);

            matUpToDate = true;
        }
        return vMatrix;
    }



    private SoftTestViewDateReceiver dateReceiver;
    private boolean mFullViewRequested;
    private boolean mAlarmRequested;

    @Override
    public void onTimeChanged() {
       // Retries requests deferred while an animation ran; openFullView may defer itself again.
       if (mFullViewRequested) {
            openFullView();
        }
        if (mAlarmRequested) {
            startAlarmService();
        }
        // The label fade runs only when the base view holds exactly four labels.
        if (baseView.getLabelCount() == 4) {
            startFade();
        }
    }

    @Override
    public void onHourFormatChanged(boolean is24Hour) {
        int hour = cityManager.getShiftedHour();
        int min = cityManager.getShiftedMinute();
        baseView.setTime(hour, min, is24Hour);
    }

    @Override
    public void onCitiesChanged() {
        baseView.setTime(cityManager.getShiftedHour(),
                cityManager.getShiftedMinute(), cityManager.isClock24Hour());
        int sz = cityManager.getNumCities();
        String[] labels = new String[sz];
        for (int i = 0; i < sz; ++i) {
            labels[i] = cityManager.getCityName(i);
        }
        baseView.setLabels(labels);
        int index = cityManager.getCurrentIndex();
        baseView.selectItem(index);
    }

    private void setTouchRegionSelected(boolean selected) {
        // Region to item mapping: 0 toggles large mode, 1 presses item 1, 2 presses item 0 and 3
        // presses item 2; -1 changes nothing.
        switch (mTouchRegion) {
        case 0:
            baseView.setLargeMode(selected);
            invalidate();
            break;
        case 1:
            baseView.setItemPressed(1, selected);
            invalidate();
            break;
        case 2:
            baseView.setItemPressed(0, selected);
            invalidate();
            break;
        case 3:
            baseView.setItemPressed(2, selected);
            invalidate();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCityRemoved(int index) {
    }

    @Override
    public void onCityAdded() {
    }

    @Override
    public void onRefreshRequested() {
        onHourFormatChanged(cityManager.isClock24Hour());
    }

    @Override
    public void onSettingsChanged() {
    }

    @Override
    public void onDateChanged() {
    }

    @Override
    public void onTimeTick() {
    }

    @Override
	public void onCityDataReady() {
    }

    private void startClockTask() {
        // clockRunning prevents a second redraw thread while one is flagged as running.
        if (!clockRunning) {
            clockRunning = true;
            SoftTestViewRedrawThread thread = new SoftTestViewRedrawThread(this);
            thread.start();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Blocks clicks and second syncing until onUpdateFinished reloads the cities.
        citiesLoaded = false;
    }

    @Override
	public void runOnUiThread(Runnable runnable) {
        // Queues the runnable with post, so it runs later on this view's thread rather than inside
        // the call.
        post(runnable);
    }

    @Override
	public void reset() {
        cityManager.reset();
    }
}
