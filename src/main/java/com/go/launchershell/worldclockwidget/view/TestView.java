/*
 * Runs a 3D world-clock widget that scales and tilts a base view, turns touches into zone clicks,
 * tilts and page swipes, and keeps the shown time in step with the clock. A press is hit-tested
 * with a camera ray against the click view; the zone it hits is kept in touchIndex for onClick and
 * highlights, and a miss starts a tilt in one of three animation slots. On each frame dispatchDraw
 * advances the slot tilts, the zoom pulse and second stepping, and it fires deferred full-view or
 * alarm actions once the tilts settle. CityClockManager supplies times and city names, and ready,
 * set by onUpdateFinished, gates clicks and second syncing.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class TestView extends GLFrameLayout implements GLView.OnClickListener, GLView.OnLongClickListener, IGoWidget3D, ClockEventListener, ClockHost, TickListener {
    /**
     * Set in onStart from the "gowidget_Id" bundle entry and sent with the full-view intent.
     */
    volatile int widgetId;
    /**
     * True while a redraw thread is taken to be running; startClockTask starts a thread only when
     * this is false.
     */
    boolean clockRunning;
    MsBaseView baseView;
    ClickView clickView;
    CityClockManager widgetHandler;
    private float scale = 1.0f;
    private Time time = new Time();
    private boolean pendingUpdate = false;
    private boolean pendingFullView;
    private boolean pendingAlarm;
    /**
     * Second last shown on the base view; syncWithClock compares it with the wall clock.
     */
    private int lastSecond;
    /**
     * Start time of the zoom; -1 means the next frame records the current animation time.
     */
    private long startTime;
    private Context mContext;
    private final int slotCount = 3;
    /**
     * Start time of each tilt slot; -1 marks a slot that is active but not yet drawn.
     */
    private long[] slotTimes = new long[slotCount];
    /**
     * Tilt length in ms, recomputed by beginSlotRotation as baseDuration times the larger scale
     * factor, which is 1500 with the default factors.
     */
    private int animDuration = 2000;
    private final int baseDuration = 1500;
    private boolean[] slotActive = new boolean[slotCount];
    private boolean anySlotActive = false;
    private int touchRange;
    private int zoomDuration = 500;
    private boolean zooming = false;
    private float lastX;
    private float lastY;
    private float deltaYaw;
    private float deltaPitch;
    /**
     * Widget center in the negative-y coordinates used for drawing, e.g. (200, -150) for a 400 by
     * 300 view.
     */
    private float[] center = new float[2];
    private float[] scaleFactors = new float[] { 1f, 1f };
    private final int slotLimit = 2;
    private AlarmManagerHelper clockTaskHandler;
    private TestViewDateReceiver dateReceiver;
    private final float tiltAmplitude = 45f;
    private SineWave[] rotations = new SineWave[2];
    /**
     * Current tilt angle and axis components, indexed by slot.
     */
    private float[] slotAngles = new float[slotLimit + 3];
    private float[] slotAxisX = new float[slotLimit + 3];
    private float[] slotAxisY = new float[slotLimit + 3];
    private float zoomScale = 1.0f;
    /**
     * Makes refreshSlots run only once per zoom, after the zoom passes its midpoint.
     */
    boolean slotsRefreshed = false;
    boolean dateChangePending = false;
    private float margin;
    private float scaledWidth;
    private float scaledHeight;
    private boolean moved = false;
    private float downX;
    private float downY;
    private boolean clickable = true;
    private long lastTime = 0;
    /**
     * Zone hit by the last press, or -1; onClick and updateTouchedItem switch on the values 0 to
     * 3.
     */
    private int touchIndex = -1;
    private Ray cameraRay = new Ray();
    private Ray modelRay = new Ray();
    /**
     * Cached picking matrix, built by getTransform.
     */
    private Matrix2 baseTransform = new Matrix2();
    private Matrix2 zoneTransform = new Matrix2();
    /**
     * Zone ids passed to clickView.pickIndex on each hit test.
     */
    private static final int[] zoneIds = { 0, 1, 2, 3 };
    private Vector3f[] hitPoints = { new Vector3f(), new Vector3f(), new Vector3f() };
    private boolean matrixBuilt = false;
    private boolean animatingSeconds = false;
    private int fromSecond, toSecond, currentSecond;
    private int secondAnimDuration = 500;
    private Transformation3D rotateTransform = new Transformation3D();
    private Transformation3D flipTransform = new Transformation3D();
    /**
     * Set by onUpdateFinished and cleared by cleanup; onClick and syncWithClock do nothing while
     * it is false.
     */
    private boolean ready = false;

    public TestView(Context context) {
        super(context);
        init(context);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        baseView = (MsBaseView) findViewById(R.id.base);
        clickView = (ClickView) findViewById(R.id.click);
        baseView.setListener(this);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        float radius = baseView.getRadius();
        AbsMs3dView.globalScale = (Math.min(metrics.widthPixels, metrics.heightPixels) - margin) / radius;
        setDrawingCacheDepthBuffer(true);
        AbsMs3dView.globalScale = 1;
        setOnClickListener(this);
        baseView.setOnClickListener(this);
        // The receiver registered here is unregistered in onRemove, so each inflate must be paired
        // with one removal.
        clockTaskHandler = new AlarmManagerHelper();
        dateReceiver = new TestViewDateReceiver(this);
        final IntentFilter filter = new IntentFilter("NEXT_CLOCK_DATECHANGE_BROADCAST");
        mContext.registerReceiver(dateReceiver, filter);
        // Starts the redraw thread through startClockTask.
        refreshTime();
    }

    private void init(Context context) {
        margin = getResources().getDisplayMetrics().density * 5;
        mContext = context;
        dateChangePending = false;
        // The listener added here is removed in onDelete.
        ClockManager.getInstance(mContext).addListener(this);
    }

    // Returns the slot with the earliest start time.
    private int findOldestSlot() {
        int index = 0;
        long min = Long.MAX_VALUE;
        for (int i = 0; i < slotCount; i++) {
            // The strict comparison keeps the lowest index on ties, so with all three times at 0
            // at first, slot 0 is chosen; times {500, 200, 900} give slot 1.
            if (slotTimes[i] < min) {
                min = slotTimes[i];
                index = i;
            }
        }

        return index;
    }

    private void markSlotActive(int slot) {
        slotActive[slot] = true;
        // -1 defers the real start time to the next dispatchDraw, so the tilt starts on the first
        // frame that draws it.
        slotTimes[slot] = -1;
        anySlotActive = true;
    }

    private void markSlotInactive(int slot) {
        slotActive[slot] = false;

        // The flag is recomputed from every slot, because other slots may still be running.
        anySlotActive = false;
        for (int i = slotCount - 1; i > -1; i--) {
            if (slotActive[i]) {
                anySlotActive = true;
            }
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // The depth state is saved so the canvas flags can be put back after the children draw.
        final boolean restoreDepthEnable = canvas.isDepthEnabled();
        final boolean restoreDepthMask = canvas.isDepthMask();

        canvas.save();

        canvas.clearBuffer(false, true, false);

        // Apply camera transformation here.
        canvas.translate(getWidth() / 2, -getHeight() / 2, 0);
        // The scale is applied about the view center, in the same order getTransform uses, so
        // touch picking lines up with what is drawn.
        canvas.scale(scale, scale, scale);
        canvas.translate(-getWidth() / 2, getHeight() / 2, 0);

        // startZoomAnimation sets -1, and the first frame afterwards fixes the zoom's start time.
        if (startTime == -1) {
            startTime = AnimationUtils.currentAnimationTimeMillis();
        }

        if (anySlotActive) {
            for (int i = 0; i < slotCount; i++) {
                /*
                 * Fix the start time of a newly activated slot here.
                 */
                if (slotTimes[i] == -1) {
                    // This runs before the active check, so a slot activated by beginSlotRotation
                    // gets its start time on its first frame.
                    slotTimes[i] = AnimationUtils.currentAnimationTimeMillis();
                }
                if (slotActive[i]) {
                    // Progress is clamped to 0..1, e.g. 750 ms into a 1500 ms tilt gives 0.5.
                    float slotT = Math.max(0,
                            Math.min((AnimationUtils.currentAnimationTimeMillis() - slotTimes[i]) / (float) animDuration, 1));
                    // interpolate rotation
                    final float tilt = slotAngles[i] * slotAxisX[i] + slotAngles[i] * slotAxisY[i];

                    // With a full view or alarm pending and the tilt nearly flat (|tilt| < 10),
                    // every slot is ended at once so the pending action can run.
                    if ((pendingFullView || pendingAlarm)
                            && Math.abs(tilt) < 10) {
                        finishAllSlots();
                    } else {
                        // animateSlot updates the slot's angle, then the canvas is rotated about
                        // the center; the rotations of several active slots add up on the same
                        // canvas.
                        animateSlot(i, slotT);

                        canvas.translate(center[0], center[1], 0);
                        // The axis (-axisX, axisY, 0) comes from the slope computed in
                        // beginSlotRotation.
                        canvas.rotateAxisAngle(slotAngles[i], -slotAxisX[i], slotAxisY[i], 0);
                        canvas.translate(-center[0], -center[1], 0);
                    }
                }
            }
        }
        if (zooming) {
            // Zoom progress measured from startTime, e.g. 250 ms into 500 ms gives 0.5.
            float t = Math.max(0, Math.min((AnimationUtils.currentAnimationTimeMillis() - startTime) / (float) zoomDuration, 1));
            animateZoom(t);
        }

        // zoomScale goes to the base view on every frame; it stays 1 until a zoom changes it.
        baseView.setSlotProgress(14, zoomScale);

        if (animatingSeconds) {
            stepSecondAnimation();
        }
        // Children draw inside the saved state, after the camera and tilt transforms.
        super.dispatchDraw(canvas);

        canvas.restore();

        canvas.setDepthEnable(restoreDepthEnable);
        canvas.setDepthMask(restoreDepthMask);
    }

    private void beginSlotRotation() {
        // The slot with the oldest start is reused, so at most three tilts run at once.
        final int slot = findOldestSlot();
        markSlotActive(slot);

        float angle = (float) (4 * Math.PI);
        // rotations[0] is built once and then only reparameterised; animateSlot samples it for
        // every slot's angle.
        if (rotations[0] == null) {
            rotations[0] = new SineWave(angle, 0.0f, tiltAmplitude);
        } else {
            rotations[0].setParameters(angle, 0.0f, tiltAmplitude);
        }

        // With the default factor 1 this is (int) (2 * 1) * 2π = 4π, with amplitude 45.
        angle = (float) ((int) (2 * scaleFactors[1]) * 2 * Math.PI);
        final float amplitude = tiltAmplitude * scaleFactors[1];
        if (rotations[1] == null) {
            rotations[1] = new SineWave(angle, 0.0f, amplitude);
        } else {
            rotations[1].setParameters(angle, 0.0f, amplitude);
        }

        // E.g. factors {1, 1} give 1 * 1500 = 1500 ms.
        animDuration = (int) (Math.max(scaleFactors[0], scaleFactors[1]) * baseDuration);

        {
            // center[1] is negative, so dy is the press height minus half the view height, e.g. 50
            // + (-150) = -100 for a view 300 high.
            final float dx = downX - center[0];
            final float dy = downY + center[1];
            float m;
            // For a press right of center the slope is dy/dx with axisY -1; otherwise the slope's
            // sign flips and axisY is 1. For center (200, -150) and a press at (300, 50): dx 100,
            // dy -100, m -1.
            if (downX > center[0]) {
                m = dy / dx;
                slotAxisY[slot] = -1;
            } else {
                m = -dy / dx;
                slotAxisY[slot] = 1;
            }
            /*
             * "m" is slope for rotation axis.
             */
            if (Float.isInfinite(m) || Float.isNaN(m)) {
                // A press straight above or below the center divides by zero, so the axis gets no
                // x part.
                slotAxisX[slot] = 0;
            } else {
                slotAxisX[slot] = m;
            }
        }

        invalidate();
    }

    private void animateSlot(int slot, float t) {

        // At t 1 the slot is ended, but its angle still gets a final sample on this frame.
        if (t == 1) {
            finishSlot(slot);
        }

        slotAngles[slot] = rotations[0].evaluate(t);
        invalidate();
    }

    /**
     * Marks said slot as finished.
     */
    private void finishSlot(int slot) {
        markSlotInactive(slot);
    }

    private void finishAllSlots() {
        for (int i = 0; i < slotCount; i++) {
            if (slotActive[i]) {
                // Each active slot is sampled at its end and marked inactive, which clears
                // anySlotActive so openFullView no longer defers.
                animateSlot(i, 1);

                finishSlot(i);
            }
        }
        // The pending actions run here; openFullView can still defer if the base view is
        // animating.
        if (pendingFullView) {
            openFullView();
        }
        if (pendingAlarm) {
            startAlarmService();
        }
        invalidate();
    }

    private void startZoomAnimation() {
        // startTime -1 lets the next frame record the start, and slotsRefreshed is reset so this
        // zoom refreshes the slots once.
        zooming = true;
        startTime = -1;
        slotsRefreshed = false;
        invalidate();
    }

    /**
     * Zooming is broken into 2 segments facilitating a pivot reversal at half.
     */
    private void animateZoom(float t) {
        if (t == 1) {
            endZoom();
        }
        // The slots are refreshed once, right after the scale passes its zero point.
        if (t > 0.5 && !slotsRefreshed) {
            baseView.refreshSlots();
            slotsRefreshed = true;
        }
        // The scale falls and then rises: t 0 gives 1, t 0.25 gives 0.5, t 0.5 gives 0 and t 1
        // gives 1.
        zoomScale = (float) (Math.abs(0.5 - t) / 0.5);

        invalidate();
    }

    private void endZoom() {
        zooming = false;
    }

    /**
     * Scroll Event Transformations.
     */
    public boolean handleTouch(MotionEvent event) {

        // Before onStart there is no handler, so the event is not handled at all, not even by
        // super.
        if (widgetHandler == null) {
            return false;
        }

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            lastX = x;
            lastY = y;
            clickable = true;
            moved = false;
            // A press outside every zone, or one that misses the click sphere, starts a tilt
            // instead.
            touchIndex = pickZone(downX, downY);
            if (touchIndex < 0) {
                beginSlotRotation();
            }
            // With touchIndex -1 this highlight call does nothing.
            updateTouchedItem(true);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Drag in degrees at 360 per 200 px, e.g. 50 px to the right gives 90.
            deltaYaw = (x - lastX) / 200.0f * 360;
            deltaPitch = (y - lastY) / 200.0f * 360;

            if (!moved) {
                // Passing the touch slop on either axis turns the press into a drag, but only
                // while the base view is not animating, so a drag that starts during an animation
                // stays clickable.
                if (Math.abs(x - downX) > getTouchSlop() || Math.abs(y - downY) > getTouchSlop()) {
                    if (!baseView.isAnimating()) {
                        moved = true;
                        clickable = false;
                        if (touchIndex >= 0 && touchIndex < 4) {
                            updateTouchedItem(false);
                        }
                    }
                }
            }
            lastX = x;
            lastY = y;
            invalidate();
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            if (touchIndex >= 0 && touchIndex < 4) {
                updateTouchedItem(false);
            }
            // Without a drag, the zone is picked again from the press point for onClick.
            if (!moved) {
                touchIndex = pickZone(downX, downY);
            } else {
                // local y swipe
                if (Math.abs(y - downY) < getHeight() / 4) {
                    // A drag shorter than a quarter of the height snaps back. For a height of 400,
                    // a 150 px drag down goes to the next city and a 150 px drag up goes to the
                    // previous one.
                    snapBack();
                } else if (y > downY) {
                    scrollToNext();
                } else {
                    scrollToPrevious();
                }
            }
        }

        // super's own touch handling still receives every event; handleTouch only adds to it.
        return super.onTouchEvent(event);
    }

    private void scrollToNext() {
        // Ignored while the base view animates, so the handler's selection and the shown page stay
        // in step.
        if (!baseView.isAnimating()) {
            widgetHandler.selectNext();
            // The time is set again, because the newly selected city has its own shifted hour.
            onHourFormatChanged(widgetHandler.isClock24Hour());
            baseView.nextPage();
        }
    }

    private void snapBack() {
        baseView.reapplyFocus();
    }

    private void scrollToPrevious() {
        if (!baseView.isAnimating()) {
            widgetHandler.selectPrevious();
            onHourFormatChanged(widgetHandler.isClock24Hour());
            baseView.previousPage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Every touch goes through handleTouch, and the frame layout's own dispatch to children is
     * never called.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return handleTouch(event);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            // Fits the content plus 5 px into the view: w 400, h 300 and content 395 by 195 give
            // xscale 1 and yscale 1.5, so scale is 1.
            final float xscale = w * 1.0f / (baseView.getContentWidth() + 5.0f);
            // With no height yet, yscale is 1, which caps scale at 1.
            final float yscale = h > 0 ? (h * 1.0f / (baseView.getContentHeight() + 5.0f)) : 1;
            float newScale = Math.min(xscale, yscale);

            scale = newScale;
            scaledWidth = baseView.getContentWidth() * scale;
            scaledHeight = baseView.getContentHeight() * scale;
            touchRange = (w / 3) * 2;
            center[0] = w / 2;
            // The negative y matches the flipped y used by the canvas transform and by pickZone.
            center[1] = -h / 2;

            // Forces getTransform to rebuild with the new size and scale.
            matrixBuilt = false;
        }
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public GLView getContentView() {
        return this;
    }

    @Override
    public void setWidgetCallback(WidgetCallback callback) {

    }

    @Override
    public void onStart(Bundle bundle) {
        widgetId = bundle.getInt("gowidget_Id");
        // The handler is created only once; later onStart calls keep the first handler even if the
        // id differs.
        if (widgetHandler == null) {
            widgetHandler = new CityClockManager(mContext, this, widgetId);
        }
    }

    @Override
    public void onUpdateFinished() {
        // Pushes the time, the city labels and the current page to the base view, then sets ready
        // so clicks and second syncing can start.
        int hour = widgetHandler.getShiftedHour();
        int minute = widgetHandler.getShiftedMinute();
        baseView.setTime(hour, minute, widgetHandler.isClock24Hour());
        final int numCities = widgetHandler.getNumCities();
        final String[] labels = new String[numCities];
        for (int i = 0; i < numCities; i++) {
            labels[i] = widgetHandler.getCityName(i);
        }
        baseView.setLabels(labels);
        baseView.setCurrentPage(widgetHandler.getCurrentIndex());
        ready = true;
    }

    @Override
    public void onStop() {
        clockRunning = false;
    }

    @Override
    public void onDelete() {
        clockRunning = false;
        // Asks the handler to remove the widget and undoes init's ClockManager registration.
        widgetHandler.requestRemoveWidget();
        ClockManager.getInstance(mContext).removeListener(this);
    }

    @Override
    public void onRemove() {
        // Undoes onFinishInflate's registration. mContext is null afterwards, so nothing that uses
        // it may run after this.
        clockTaskHandler.cancel();
        widgetHandler.release();
        mContext.unregisterReceiver(dateReceiver);
        mContext = null;
    }

    @Override
    public boolean onApplyTheme(Bundle theme) {
        return false;
    }

    @Override
    public void onEnter() {
        refreshTime();
    }

    @Override
    public void onLeave() {
        clockRunning = false;
    }

    @Override
    public boolean onActivate(boolean tryActivate, Bundle data) {
        return false;
    }

    @Override
    public boolean onDeactivate(boolean force, Bundle data) {
        return false;
    }

    @Override
    public boolean onLongClick(GLView v) {
        // A long click is forwarded only while no drag or click has cleared clickable.
        if (widgetHandler != null && clickable) {
            this.performLongClick();
            return true;
        }
        return false;
    }

    @Override
    public void onHourFormatChanged(boolean is24Hour) {
        int hour = widgetHandler.getShiftedHour();
        int minute = widgetHandler.getShiftedMinute();

        baseView.setTime(hour, minute, is24Hour);
    }

    @Override
    public void onTimeTick() {

    }

    @Override
    public void onDateChanged() {

    }

    @Override
    public void onCitiesChanged() {
        // Same refresh as in onUpdateFinished, but ready is left unchanged.
        baseView.setTime(widgetHandler.getShiftedHour(), widgetHandler.getShiftedMinute(), widgetHandler.isClock24Hour());
        final int numCities = widgetHandler.getNumCities();
        final String[] labels = new String[numCities];
        for (int i = 0; i < numCities; i++) {
            labels[i] = widgetHandler.getCityName(i);
        }
        baseView.setLabels(labels);
        baseView.setCurrentPage(widgetHandler.getCurrentIndex());
    }

    @Override
    public void onCityRemoved(int index) {

    }

    @Override
    public void onCityDataReady() {
    }

    @Override
    public void onCityAdded() {

    }

    @Override
    public void onRefreshRequested() {
        this.onHourFormatChanged(widgetHandler.isClock24Hour());
    }

    @Override
    public void onSettingsChanged() {

    }

    private int pickZone(float x, float y) {
        // -1 means no hit: either there is no GL root, or the ray misses the click view's bounding
        // sphere.
        int id = -1;
        final GLContentView glRoot = getGLRootView();
        if (glRoot != null) {
            final float[] wpos = new float[3];
            glRoot.getCameraWorldPosition(wpos);
            final int[] location = new int[2];
            this.getLoactionInGLViewRoot(location);
            final Matrix2 modelMatrix = this.getTransform();
            // The camera position is made relative to this view's place in the root, with y taken
            // in the flipped sense.
            cameraRay.setOrigin(wpos[0] - location[0], wpos[1] + location[1], wpos[2]);
            // Note y-coordinate flip here.
            cameraRay.setTarget(x, -y, 0);
            {
                final Vector3f center = new Vector3f();
                final Point pos = clickView.getCenter();
                // The click view's center is mapped by the same matrix that drawing uses.
                modelMatrix.mapVector(new float[] { pos.x, pos.y, pos.z }, 0, center, 1);
                float radius = clickView.getRadius();
                // The radius is scaled like the drawing, by scale and by the global scale.
                radius *= scale;
                radius *= AbsMs3dView.globalScale;
                if (cameraRay.intersectsSphere(center, radius)) {
                    // Map the ray into model space and test the zones.
                    cameraRay.transform(modelMatrix, modelRay);
                    // Only rays that pass the sphere test reach the per-zone test against zones 0
                    // to 3, which writes into hitPoints.
                    id = clickView.pickIndex(modelRay, hitPoints, zoneIds);
                }
            }
        }
        return id;
    }

    private Matrix2 getTransform() {
        // With zero width, the previous matrix, built or not, is returned unchanged.
        if (getWidth() > 0) {
            // Built once per size until onSizeChanged clears matrixBuilt.
            if (!matrixBuilt) {
                baseTransform.clear();
                zoneTransform.clear();

                // Locate the center of the widget content
                baseTransform.setTranslate(getWidth() / 2, -getHeight() / 2, 0);

                // Scale here
                zoneTransform.clear();
                zoneTransform.setScale(scale, scale, scale);
                // The compose order mirrors dispatchDraw's translate, scale and translate back, so
                // picking sees the same transform as drawing.
                baseTransform.compose(zoneTransform);

                // Adjust to the origin(left, bottom)
                zoneTransform.clear().setTranslate(-getWidth() / 2, getHeight() / 2, 0);
                baseTransform.compose(zoneTransform);

                // Append the base view's model matrix
                zoneTransform = baseView.getModelMatrix();
                baseTransform.compose(zoneTransform);
                matrixBuilt = true;
            }
        }
        return baseTransform;
    }

    private void startAlarmService() {
        // The pending flag is cleared first, so later retries in onTick or finishAllSlots do not
        // start the service again.
        pendingAlarm = false;
        final Intent intent = new Intent("com.go.launchershell.wordlclockwidget.activity.ClockService");
        final Bundle bundle = new Bundle();
        bundle.putBoolean("startalarm", true);
        intent.putExtras(bundle);
        // Setting the package makes the service intent explicit to this app, as Android requires
        // for starting services.
        intent.setPackage(mContext.getPackageName());
        mContext.startService(intent);
    }

    private void startSecondAnimation(int startsec, int endsec) {
        animatingSeconds = true;
        fromSecond = startsec;
        toSecond = endsec;
        currentSecond = fromSecond;
        invalidate();
    }

    private void stepSecondAnimation() {
        // The check comes before stepping, so the frame that reaches toSecond is shown before the
        // animation ends; it moves one second per drawn frame, so 10 to 30 takes 20 frames.
        if (currentSecond == toSecond) {
            finishSecondAnimation();
            return;
        }
        if (toSecond > fromSecond) {
            currentSecond++;
        } else {
            currentSecond--;
        }
        baseView.setSecond(currentSecond);
        invalidate();
    }

    private void finishSecondAnimation() {
        animatingSeconds = false;
        // The next sync compares against the target second.
        lastSecond = toSecond;
        baseView.setSecond(60);
        // Restarts the redraw thread, which syncWithClock stopped by clearing clockRunning.
        startClockTask();
    }

    final void syncWithClock() {
        if (ready) {
            time.setToNow();
            // A jump of more than 5 s, e.g. 10 to 30, or a wrap such as 58 to 2 (a gap of 56,
            // stepped backwards), is stepped frame by frame instead of being set at once.
            if (Math.abs(lastSecond - time.second) > 5) {
                clockRunning = false;
                startSecondAnimation(lastSecond, time.second);
            } else if (lastSecond != time.second) {
                // The second is clamped to 0..60.
                int second = Math.max(0, Math.min(time.second, 60));
                baseView.setSecond(second);
                lastSecond = second;
                invalidate();
            }
        }
    }

    private void openFullView() {
        // Deferred while the base view animates or a tilt runs; pendingFullView is retried by
        // onTick and finishAllSlots.
        if (!baseView.isAnimating() && !anySlotActive) {
            pendingFullView = false;
            final Intent intent = new Intent(mContext, FullViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("start_clock_activity_widget_id", widgetId);
            mContext.startActivity(intent);
        } else {
            pendingFullView = true;
        }
    }

    private void refreshTime() {
        time.setToNow();
        startClockTask();
    }

    private void startClockTask() {
        // At most one redraw thread at a time. clockRunning is cleared by onStop, onLeave, onDelete and
        // syncWithClock.
        if (!clockRunning) {
            clockRunning = true;
            final TestViewRedrawThread updateThread = new TestViewRedrawThread(this);
            updateThread.start();
        }
    }

    @Override
    public void onClick(GLView v) {
        if (widgetHandler != null && ready) {
            if (clickable) {
                Log.i("ClockTest", "onClick mTouchIndex:" + touchIndex);
                // Zones: 0 starts the alarm, 1 shows the next city, 2 opens the full view and 3
                // shows the previous city; with no cities, 1 and 3 also open the full view.
                switch (touchIndex) {
                    case 0: {
                        if (anySlotActive) {
                            // The alarm waits until the tilts end.
                            pendingAlarm = true;
                        } else {
                            startAlarmService();
                        }
                    }
                        break;
                    case 1: {
                        if (widgetHandler.getNumCities() == 0) {
                            openFullView();
                        } else {
                            scrollToNext();
                        }
                    }
                        break;
                    case 2:
                        openFullView();
                        break;
                    case 3: {
                        if (widgetHandler.getNumCities() == 0) {
                            openFullView();
                        } else {
                            scrollToPrevious();
                        }
                    }
                        break;
                }
                // Uses up the press, so one touch gives at most one action until the next
                // ACTION_DOWN.
                clickable = false;
            }
        }
    }

    private void updateTouchedItem(boolean on) {
        // Zones do not map to slots in order: zone 1 lights slot 1, zone 2 lights slot 0 and zone
        // 3 lights slot 2, while zone 0 switches background mode instead.
        switch (touchIndex) {
            case 0: {
                baseView.setBackgroundMode(on);
                invalidate();
            }
                break;
            case 1: {
                baseView.setSlotHighlight(1, on);
                invalidate();
            }
                break;
            case 2: {
                baseView.setSlotHighlight(0, on);
                invalidate();
            }
                break;
            case 3: {
                baseView.setSlotHighlight(2, on);
                invalidate();
            }
                break;
            default:
                break;

        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Clearing ready stops clicks and second syncing until onUpdateFinished runs again.
        ready = false;
    }

    @Override
    public void onTick() {
        // Retries the deferred actions, and with exactly four pages every tick starts a zoom.
        if (pendingFullView) {
            openFullView();
        }
        if (pendingAlarm) {
            startAlarmService();
        }
        if (baseView.getPageCount() == 4) {
            startZoomAnimation();
        }
    }

    @Override
    public void onClearMemory() {

    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // The runnable is queued through post rather than run directly.
        this.post(runnable);
    }

    @Override
    public void reset() {
        widgetHandler.reset();
    }
}
