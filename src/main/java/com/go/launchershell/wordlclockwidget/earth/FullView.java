/*
 * Renders a 3D earth in a GL layout, with up to four city labels pinned to it by short tick lines,
 * over a background with sparkle, cloud and circle-frame layers and a bottom toolbar. The city
 * clock supplies names, times and coordinates. refreshAreas turns these into model-space anchors
 * and lines, and each onDraw projects the anchors through the current tilt and spin, sorts them by
 * depth, and draws the far-side items, then the earth and clouds, then the near-side items.
 * Dragging rotates and tilts the globe, and a release either snaps to a 15-degree sector or flings
 * onward. Rotation, edit fades, collapse and expand all share one clock, animStart and
 * animDuration, which onDraw advances, so starting one animation resets the timing of the others.
 * onSizeChanged and onLayout must both run before anything is drawn, and most paths read
 * cityClock, so setCityClock has to come first.
 */
package com.go.launchershell.wordlclockwidget.earth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.go.launchershell.common.ui.widget.ToolbarCallback;
import com.go.launchershell.wordlclockwidget.handler.CityClockManager;
import com.go.launchershell.wordlclockwidget.handler.ClockHost;
import com.go.launchershell.wordlclockwidget.handler.DensityUtils;
import com.go.launchershell.wordlclockwidget.handler.PreferenceStore;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.jiubang.gl.animation.InterpolatorFactory;
import com.jiubang.gl.animation.Matrix4;
import com.jiubang.gl.graphics.BitmapGLDrawable2;
import com.jiubang.gl.graphics.GLCanvas;
import com.jiubang.gl.graphics.GLDrawable2;
import com.jiubang.gl.graphics.GLTouchListener;
import com.jiubang.gl.graphics.NinePatchGLDrawable2;
import com.jiubang.gl.touch.VelocityTracker;
import com.jiubang.gl.util.Vector3;
import com.jiubang.gl.view.GLContentView;
import com.jiubang.gl.view.GLLayoutInflater;
import com.jiubang.gl.view.GLLinearLayout;
import com.jiubang.gl.view.GLOnClickHandler;
import com.jiubang.gl.view.GLView;
import com.jiubang.gl.widget.GLImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an object which displays the fully opened 3D view of the widget.
 * 
 */
public class FullView extends GLLinearLayout implements ClockHost,
		GLTouchListener, GLOnClickHandler {

	/**
	 * Upper bound, in 15-degree sectors, on how far a fling may carry the snap target.
	 */
	private static final int FLING_BOOST = 50;

	/**
	 * Release speed in px/s below which fling() snaps instead of spinning on: 150 px/s snaps, 250
	 * px/s spins.
	 */
	private static final int MIN_FLING_VELOCITY = 200;

	/**
	 * Cap passed to computeCurrentVelocity, so flingVelocity stays within ±4000 px/s.
	 */
	private static final int MAX_FLING_VELOCITY = 4000;

	/**
	 * Exists only while clouds are enabled and the earth size is known; onDraw reads it only
	 * behind cloudsEnabled.
	 */
	private CloudLayer cloudLayer;

	/**
	 * Frame around the globe; onSizeChanged sets its bounds from the earth size plus the
	 * drawable's scaled padding.
	 */
	private GLDrawable2 circleDrawable;

	/**
	 * Opened lazily in loadSettings; holds one semicolon-separated string per widget id.
	 */
	private SharedPreferences settingsPrefs;

	private int widgetId;

	/**
	 * Per-area tick along the latitude, rebuilt by placeArea.
	 */
	private GLDrawable2[] lineDrawablesA;

	/**
	 * Per-area tick along the meridian, rebuilt by placeArea.
	 */
	private GLDrawable2[] lineDrawablesB;

	private GLDrawable2 backgroundDrawable;

	private CityClockManager cityClock;

	private Context context;

	/**
	 * Sphere diameter in pixels, set to w / 8 * 6 by onSizeChanged. It stays zero until the first
	 * size change, and several methods test it before they build layers.
	 */
	private int earthSize = 0;

	/**
	 * Together with laidOut, this keeps onDraw from rendering before sizes and child layouts
	 * exist.
	 */
	private boolean sized = false;

	/**
	 * Created on the first size change only, so later size changes keep the first diameter.
	 */
	private EarthSphere earthSphere;

	private SparkleLayer sparkleLarge;

	private SparkleLayer sparkleSmall;

	/**
	 * Earth centre in view pixels as x, y and z; y is negated wherever it is applied.
	 */
	private int[] cameraOffset = new int[3];

	/**
	 * Rebuilt each frame from the camera offset, the tilt about X and the spin about Y. It mirrors
	 * the canvas transform used for the lines and the earth, so projected anchors line up with
	 * what is drawn.
	 */
	private Matrix4 modelMatrix = new Matrix4();

	private Matrix4 tempMatrix = new Matrix4();

	/**
	 * Area indices in the comparator's depth order; sortByDepth refills only the first
	 * visibleAreas slots.
	 */
	private int[] drawOrder = new int[4];

	/**
	 * Scratch map from area index to projected z, cleared and refilled every frame.
	 */
	Map depthMap = new HashMap();

	private Comparator depthComparator = new EntryComparator(this);

	/**
	 * All four label views are inflated up front and always measured and laid out, but only the
	 * first visibleAreas are drawn.
	 */
	private AreaView[] areaViews;

	private GLView[] areaEditViews;

	private GLImageView addButton;

	private GLImageView editButton;

	private GLImageView backButton;

	private GLImageView settingButton;

	private GLLinearLayout toolbar;
	private ToolbarCallback toolbarCallback;

	/**
	 * Distance factor per column. placeArea puts an anchor at (1 + factor) times the surface
	 * point, so column 0 sits 1.65 radii from the centre and column 3 sits 1.8.
	 */
	private float[] columnFactors = { 0.650f, 0.750f, 0.700f, 0.800f };

	/**
	 * Column picked for each area by columnFor; later areas read it back when they check their
	 * neighbours.
	 */
	private int[] column = new int[4];

	private boolean[] columnUsed = new boolean[4];

	/**
	 * Degrees; areas closer than this in longitude, or in latitude, count as neighbours in
	 * columnFor.
	 */
	private final float CORD_MARGIN_LON = 15.0f;

	private final float CORD_MARGIN_LAT = 15.0f;

	/**
	 * Degrees about the X axis, clamped to ±30 while dragging.
	 */
	private float tiltAngle = 0.0f;

	/**
	 * Degrees about the Y axis; fling() normalises it into [0, 360) before it picks a sector.
	 */
	float rotationAngle = 90.0f;

	private float tiltScale = 0.020833334f;

	private float tiltStartY = 0.0f;

	private float tiltStartX = 0.0f;

	/**
	 * Vertical shift of the toolbar: toolbarOffset at rest, -mHeight while the view is hidden.
	 */
	private int yOffset;

	/**
	 * Depth shift of everything except the toolbar: 0 at rest, -10000 while hidden.
	 */
	private int zOffset;

	/**
	 * Degrees, filled by cityClock.fillCityData; refreshAreas adds 180 to each longitude before
	 * placing it.
	 */
	private float areaLongitudes[] = new float[4];

	private float areaLatitudes[] = new float[4];

	/**
	 * Resting yOffset, -(mHeight - toolbar height), computed in onLayout.
	 */
	private int toolbarOffset;

	/**
	 * Label width: 170 dp converted to pixels in onMeasure.
	 */
	private int areaWidth;

	private String[] areaNames = new String[4];

	private String[] areaTimes = new String[4];

	/**
	 * Model-space label anchors from placeArea, projected into screenPosition on every frame.
	 */
	private float[][] points = new float[4][3];

	/**
	 * Anchors after modelMatrix. The sign of z decides whether an area's lines and label are drawn
	 * before the earth (z ≤ 0) or after it.
	 */
	private float[][] screenPosition = new float[4][3];

	private final float zoomRatio = 0.8f;

	/**
	 * City count from cityClock; it bounds every per-area loop in drawing, sorting and picking.
	 */
	private int visibleAreas = 0;

	private int totalAreas = 4;

	private boolean cloudsEnabled = true;

	private boolean darkenEnabled = true;

	private boolean sparkleEnabled = true;

	/**
	 * startSpin uses this flag to avoid starting a second thread. Touch-down, setEditing(true) and
	 * reset clear it.
	 */
	boolean spinning = false;

	boolean spinnerDecelerating = false;

	float cloudAngle = 0;

	/**
	 * Start of the shared animation clock; -1 makes onDraw stamp it with the next frame's drawing
	 * time.
	 */
	private long animStart;

	/**
	 * Length in ms of whichever animation was started last; rotate, edit, collapse and expand all
	 * write it.
	 */
	private int animDuration;

	private boolean rotating = false;

	private float rotateStart = 0.0f;

	private float rotateEnd = 0.0f;

	/**
	 * Fade fraction of the focused area, from 0 (hidden) to 1 (fully shown).
	 */
	private float editProgress;

	private float editStart;

	private float editEnd;

	float rotationDelta;

	private boolean editAnimating = false;

	private boolean tilting = false;

	/**
	 * Sector index 0–23 from indexForAngle.
	 */
	private int selectedSector = 0;

	private int savedOffset;

	private final int config_fling_length = 1000;

	/**
	 * Set by the first onLayout.
	 */
	private boolean laidOut = false;

	private final int config_fling_length1 = 3;

	/**
	 * A stored string with fewer fields than this leaves all flags unchanged.
	 */
	private final int config_min_setting_fields = 2;

	/**
	 * Positions in the stored settings string, which holds darken, sparkle and clouds in that
	 * order.
	 */
	private int darkenData = 0;

	private int sparkleData = 1;

	private int cloudData = 2;

	private boolean editing = false;

	private boolean collapsing = false;

	private final int config_edit_length = 500;

	/**
	 * Multiplies the canvas alpha in onDraw; collapse and expand fade through it.
	 */
	private float alphaMul = 1.0f;

	private final int config_collapse_length = 1000;

	private boolean expanding = false;

	/**
	 * Run once when the expand animation ends.
	 */
	private Runnable finishHandler = null;

	/**
	 * Share of the expand animation spent sliding away; the rest of it fades out.
	 */
	private final float expandRatio = 0.5f;

	private int restOffset = mWidth + earthSize / 2;

	/**
	 * Label sizes at the origin, set in onLayout. onDraw uses them to centre labels on their
	 * anchors, and pickCity uses them as hit boxes.
	 */
	private Rect[] areaBounds = new Rect[4];

	// mouse picking
	private Matrix4 pickMatrix = new Matrix4();
	private Vector3 camFar = new Vector3();
	private Vector3 camNear = new Vector3();
	private float[] cameraPosition = new float[3];
	private float[] labelPoint = new float[2];
	private int lastPicked = -1;
	private boolean picked = false;
	private boolean dontSpin = false;
	/**
	 * pickCity result: -1 for no hit, the index on a left-half hit, -2 after a removal.
	 */
	private int pickResult = -1;

	/**
	 * Computed in init from screen density and platform scroll friction; a fling lasts
	 * |flingVelocity| * 1000 / fling_deceleration ms.
	 */
	float fling_deceleration;

	private Rect circlePadding = new Rect();

	/**
	 * Degrees that each tick reaches on either side of an area, in longitude for one line and
	 * latitude for the other.
	 */
	private float latitudeLinePosition = 0.4f;
	/**
	 * Sun position last computed by updateSunLight.
	 */
	private float[] lightPos = new float[3];

	// light lookup
	private float[] months = { 3.7f, 6.7f, 9.7f, 12.7f, 15.7f };
	/**
	 * Tilt in degrees at the matching entries of months.
	 */
	private float[] angles = { 0.0f, 23.5f, 0.0f, -23.5f, 0.0f };

	// spin position intercept
	private final int cameraSpin = 82;

	/**
	 * Fed every event from down to up; cleanup recycles it.
	 */
	private VelocityTracker velocityTracker;

	private float startX = 0.0f;

	private float startY = 0.0f;

	/**
	 * Horizontal release velocity in px/s; its sign gives the fling direction.
	 */
	private int flingVelocity;

	/**
	 * Last touch position, which pickCity reads after the event has been handled.
	 */
	private float touchX;

	private float touchY;

	/**
	 * 24 sectors of 15 degrees make a full turn; the same value converts hours to degrees in
	 * updateSunLight.
	 */
	private final int degreesPerHour = 15;

	/**
	 * Index of the area being added or removed; its lines and label follow editProgress in onDraw.
	 */
	private int focused = -1;

	/**
	 * Both constructors keep the context and run init, so children and drawables exist before the
	 * first measure.
	 */
	public FullView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
		init(ctx);
	}

	public FullView(Context ctx) {
		super(ctx);
		this.context = ctx;
		init(ctx);
	}

	private void init(Context ctx) {
		for (int i = 0; i < totalAreas; i++) {
			areaBounds[i] = new Rect();
		}
		velocityTracker = new VelocityTracker();

		// Scaled by density so flings on dense screens decelerate in proportion to their pixel
		// speeds.
		fling_deceleration = ctx.getResources().getDisplayMetrics().density
				* 160.0f
				* 386.0878f
				* ViewConfiguration.getScrollFriction();

		// loadDrawable returns null for anything but bitmap or nine-patch resources, so these
		// resources must be one of those types.
		circleDrawable = loadDrawable(R.drawable.circle);

		// create line objects
		lineDrawablesA = new GLDrawable2[totalAreas];
		lineDrawablesB = new GLDrawable2[totalAreas];

		areaViews = new AreaView[totalAreas];
		areaEditViews = new GLView[totalAreas];

		// Every slot gets its label view now, so measuring and layout can treat all four alike
		// whatever the city count.
		for (int i = 0; i < totalAreas; i++) {
			areaViews[i] = (AreaView) GLLayoutInflater.from(ctx).inflate(
					R.layout.area_view, null);
			areaEditViews[i] = areaViews[i]
					.findViewById(R.id.edit_area);
			addView(areaViews[i]);
		}

		// onLayout positions the toolbar and its four buttons.
		toolbar = (GLLinearLayout) GLLayoutInflater.from(ctx).inflate(R.layout.toolbar,
				null);
		addView(toolbar);
		addButton = (GLImageView) toolbar
				.findViewById(R.id.addbtn);
		editButton = (GLImageView) toolbar
				.findViewById(R.id.editbtn);
		backButton = (GLImageView) toolbar
				.findViewById(R.id.backbtn);
		settingButton = (GLImageView) toolbar
				.findViewById(R.id.settingbtn);

		for (int i = 0; i < totalAreas; i++) {

			// Each area owns both of its lines because placeArea gives each line its own points.
			lineDrawablesA[i] = loadDrawable(R.drawable.tex_line);
			lineDrawablesB[i] = loadDrawable(R.drawable.tex_line);
		}
		backgroundDrawable = loadDrawable(R.drawable.full_bg);
	}

	/**
	 * The flag keeps a second SpinThread from starting while one is marked as running.
	 */
	private void startSpin() {
		if (!spinning) {
			spinning = true;
			new SpinThread(this).start();
		}
	}

	/**
	 * Same guard for the decelerate thread.
	 */
	private void startDecelerate() {
		if (!spinnerDecelerating) {
			spinnerDecelerating = true;
			new DecelerateThread(this).start();
		}
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Returns false with a toast, leaving the mode unchanged, when there is no city. Otherwise it
	 * returns true after the edit controls are switched.
	 */
	public boolean setEditing(boolean edit) {

		int cityCount = cityClock.getCityCount();

		if (cityCount >= 1) { // editing needs at least one city
			if (edit) {
				if (toolbarCallback != null)
					toolbarCallback.dismiss();

				// Force a stop of spinning here.
				spinning = false;

			} else {
				// Leaving edit mode arms the spin timer.
				scheduleSpin(config_spin_delay);
			}
		} else {
			Toast.makeText(context, R.string.no_city_no_edit, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		// edit views and dividers
		for (int i = 0; i < totalAreas; i++) {
			// The edit controls and the bar background show only in edit mode.
			if (edit) {
				areaEditViews[i].setVisibility(View.VISIBLE);
				areaViews[i].setBackgroundResource(R.drawable.bar_bg);
			} else {
				areaEditViews[i].setVisibility(View.GONE);
				areaViews[i].setBackgroundDrawable(null);
			}
		}

		editing = edit;

		invalidate();
		return true;
	}

	/**
	 * Loads the three display flags for a widget id, then builds any layer they need once the
	 * earth size is known and refreshes the areas.
	 */
	public void loadSettings(int id) {

		widgetId = id;

		// An id of -1 skips the preferences and keeps the current flags.
		if (widgetId != -1) {
			if (settingsPrefs == null)
				settingsPrefs = PreferenceStore.getPreferences(context,
						"setting");
			
			// Get settings from the preferences file
			String settingsString = settingsPrefs.getString(Integer.toString(widgetId),
					null);

			// On first use, "1;1;1" is stored. settingsString stays null, though, so this call
			// keeps the current flags, which start out all enabled.
			if (settingsString == null)
				saveDefaultSettings();

			if (settingsString != null) {
				String[] settings = settingsString.split(";");

				// A non-numeric field makes Integer.parseInt throw NumberFormatException. "1;0"
				// turns sparkles off and leaves clouds as they were, and "0;1;0" turns darkening
				// and clouds off.
				int fieldCount = settings.length;

				if (fieldCount >= config_min_setting_fields) {
					if (Integer.parseInt(settings[darkenData]) == 0)
						darkenEnabled = false;
					else
						darkenEnabled = true;

					if (Integer.parseInt(settings[sparkleData]) == 0)
						sparkleEnabled = false;
					else
						sparkleEnabled = true;

					// Clouds are read only when exactly three fields are stored.
					if (fieldCount == 3) {
						if (Integer.parseInt(settings[cloudData]) == 0)
							cloudsEnabled = false;
						else
							cloudsEnabled = true;
					}
				}
			}
		}

		// Before the first size change only the flags change; onSizeChanged then builds the layers
		// from them.
		if (earthSize != 0) {
			if(sparkleEnabled) {
				if (sparkleLarge == null)
					sparkleLarge = new SparkleLayer(getResources(), 200,
							earthSize * 3);
				if (sparkleSmall == null)
					sparkleSmall = new SparkleLayer(getResources(), 50,
							(int) (earthSize * 1.2f));
			}

			if (cloudsEnabled && cloudLayer == null) {
				cloudLayer = new CloudLayer(context, earthSize + 2);
			}

			// Darkness 0.5 goes with a light at the sun's position; darkness 1 is used when
			// darkening is off.
			if (darkenEnabled) {
				earthSphere.setDarkness(0.50f);
				updateSunLight();
			} else {
				earthSphere.setDarkness(1f);
			}
		}

		// update clocks
		refreshAreas();
		invalidate();
	}

	public void setCityClock(CityClockManager newCityClock) {
		cityClock = newCityClock;
	}

	@Override
	public void onStart() {

	}

	/**
	 * Does nothing until setCityClock has run. Areas are placed in index order because columnFor
	 * reads the columns already picked for earlier areas.
	 */
	private void refreshAreas() {
		if (cityClock != null) {

			visibleAreas = cityClock.getCityCount();
			cityClock.fillCityData(areaNames, areaTimes,
					areaLongitudes, areaLatitudes);

			for (int i = 0; i < visibleAreas; i++) {

				areaViews[i].setAreaInfo(areaNames[i], areaTimes[i]);
			}
			// New label text can change measured sizes, so a layout pass is requested.
			requestLayout();

			// push edit column
			for (int i = 0; i < visibleAreas; i++) {
				// Each longitude is shifted by 180 degrees before placement.
				float factor = columnFor(i);

				// place lines
				placeArea(i, areaLongitudes[i] + 180.0f, areaLatitudes[i],
						factor);
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(GLCanvas gl) { // draws whats on screen
		// Without this guard, earthSphere, the bounds and the offsets could still be unset.
		if (!sized || !laidOut) {
			return;
		}

		// apply the fade alpha
		int baseAlpha = gl.getAlpha();
		// The incoming alpha is restored at the end of the frame.
		gl.setAlpha((int) (baseAlpha * alphaMul));

		backgroundDrawable.draw(gl);

		// The first frame after an animation starts fixes its start time.
		if (animStart == -1) {
			animStart = getDrawingTime();
		}

		// Find time elapsed since the animation started
		long dt = getDrawingTime() - animStart;
		// A zero duration jumps straight to the end. The clamp makes the last frame reach exactly
		// 1, which the animate methods test with ==; a duration of 500 with dt of 250 gives 0.5.
		float elapsed_fraction = animDuration == 0 ? 1
				: ((float) dt / animDuration);
		elapsed_fraction = Math.max(0, Math.min(elapsed_fraction, 1));

		// animate between current and target
		// .. spinner, tilt angle, edit, fade out
		if (rotating) {
			animateRotate(elapsed_fraction);
		}
		if (tilting) {
			animateTilt(elapsed_fraction);
		}
		if (editAnimating) {
			animateEdit(elapsed_fraction);
		}
		if (collapsing) {
			animateCollapse(elapsed_fraction);
		}
		if (expanding) {
			animateExpand(elapsed_fraction);
		}

		// Same order as the canvas transforms below: camera offset, then tilt, then spin.
		int saveMatrix = gl.save();
		tempMatrix.setIdentity();
		modelMatrix.setIdentity();

		modelMatrix.translate(cameraOffset[0], -cameraOffset[1], cameraOffset[2]);
		tempMatrix.setRotate(tiltAngle, 1f, 0f, 0f);
		modelMatrix.multiply(tempMatrix);

		tempMatrix.setIdentity();
		tempMatrix.setRotate(rotationAngle, 0.0f, 1.0f, 0.0f);
		modelMatrix.multiply(tempMatrix);

		boolean depthTestEnabled = gl.isDepthTestEnabled();

		// calculate positions and depth of the sparkles and areas
		if (sparkleEnabled) {
			sparkleLarge.update(modelMatrix);
			sparkleSmall.update(modelMatrix);
		}

		// Depth testing stays off for everything drawn before the earth.
		gl.setDepthTestEnabled(false);
		for (int i = 0; i < visibleAreas; i++) {
			modelMatrix.transformPoints(points[i], 0, screenPosition[i], 0, 1);
		}

		// Fixes the order that every pass below walks through.
		sortByDepth();

		gl.translate(0, 0, zOffset);

		if (sparkleEnabled) {
			sparkleLarge.draw(gl);
			sparkleSmall.draw(gl);
		}

		gl.restoreToCount(saveMatrix);
		gl.restoreToCount(gl.save());

		int areaBackMatrix = gl.save();

		gl.translate(0, 0, zOffset);
		gl.translate(cameraOffset[0], -cameraOffset[1], cameraOffset[2]);
		gl.rotate(tiltAngle, 1f, 0f, 0f);
		gl.rotate(rotationAngle, 0.0f, 1.0f, 0.0f);

		// With depth writes off, these far-side lines leave no depth values that could hide the
		// earth drawn after them.
		gl.setDepthMaskEnabled(false);
		// lines behind the earth
		for (int i = 0; i < visibleAreas; i++) {
			int id = drawOrder[i];

			// Only far-side areas are drawn here; near-side ones come after the earth.
			if (screenPosition[id][2] > 0) {
				continue;
			}
			// The focused area is shifted by -points * (1 - editProgress): it sits at the origin
			// at progress 0 and in place at 1. The matching translate below undoes the shift for
			// the next area.
			if (focused == id && editAnimating) {
				gl.translate(-points[id][0] * (1f - editProgress), -points[id][1]
						* (1f - editProgress),
						-points[id][2] * (1f - editProgress));
			}
			lineDrawablesA[id].draw(gl);
			lineDrawablesB[id].draw(gl);

			if (focused == id && editAnimating) {
				gl.translate(points[id][0] * (1f - editProgress), points[id][1]
						* (1f - editProgress), points[id][2]
						* (1f - editProgress));
			}
		}

		gl.restoreToCount(areaBackMatrix);
		int areaSaveMatrix = gl.save();

		gl.translate(0, 0, zOffset);
		// labels behind the earth
		for (int i = 0; i < visibleAreas; i++) {
			int id = drawOrder[i];
			int saveLabelMatrix = gl.save();

			if (screenPosition[id][2] > 0) {
				continue;
			}
			// Labels are centred on the anchor and shifted 25 units in y; pickCity uses the same
			// offset, so the two must change together.
			gl.translate(screenPosition[id][0] - areaBounds[id].width() / 2,
					screenPosition[id][1] + 25, screenPosition[id][2]);
			int alpha = gl.getAlpha();
			if (focused == id && editAnimating) {
				// The focused label fades with editProgress; the alpha is restored right after it
				// is drawn.
				gl.setAlpha((int) (alpha * editProgress));
			}
			areaViews[id].draw(gl);
			gl.setAlpha(alpha);
			gl.restoreToCount(saveLabelMatrix);

		}

		// The earth is drawn with depth testing, under the same transform as the lines.
		gl.setDepthTestEnabled(true);
		// draw earth - draw earth from correct matrix
		gl.translate(cameraOffset[0], -cameraOffset[1], cameraOffset[2]);
		gl.rotate(tiltAngle, 1f, 0f, 0f);
		gl.rotate(rotationAngle, 0.0f, 1.0f, 0.0f);

		// draw earth

		earthSphere.draw(gl);

		gl.setDepthMaskEnabled(true);

		// front layer
		gl.setDepthTestEnabled(false);
		// Clouds turn by cloudAngle on top of the earth's spin, and that extra turn is undone
		// right after.
		gl.rotate(cloudAngle, 0f, 1f, 0f);
		gl.setCullFaceEnabled(true);
		if (cloudsEnabled) {
			cloudLayer.draw(gl);
		}
		gl.setCullFaceEnabled(false);
		gl.rotate(-cloudAngle, 0f, 1f, 0f); // reset angle

		gl.setDepthMaskEnabled(false);

		// reset from earth
		gl.restoreToCount(areaSaveMatrix);

		int areaMatrix = gl.save();

		gl.translate(0, 0, zOffset);
		gl.translate(cameraOffset[0], -cameraOffset[1], cameraOffset[2]);
		gl.rotate(tiltAngle, 1f, 0f, 0f);
		gl.rotate(rotationAngle, 0.0f, 1.0f, 0.0f);

		gl.setDepthMaskEnabled(false);
		for (int i = 0; i < visibleAreas; i++) {
			int id = drawOrder[i];
			// Near-side pass, the reverse of the far-side test above.
			if (screenPosition[id][2] <= 0) {
				continue;
			}

			// While it animates, the focused area's near-side lines are drawn with depth testing,
			// which is switched off again for the others.
			if (focused == id && editAnimating) {
				gl.setDepthMaskEnabled(true);
				gl.setDepthTestEnabled(true);

				gl.translate(-points[id][0] * (1f - editProgress), -points[id][1]
						* (1f - editProgress),
						-points[id][2] * (1f - editProgress));
			}

			lineDrawablesA[id].draw(gl);
			lineDrawablesB[id].draw(gl);

			if (focused == id && editAnimating) {
				gl.setDepthMaskEnabled(false);
				gl.setDepthTestEnabled(false);

				gl.translate(points[id][0] * (1f - editProgress), points[id][1]
						* (1f - editProgress), points[id][2]
						* (1f - editProgress));
			}

		}
		gl.setDepthMaskEnabled(true);
		// draw regular label

		gl.restoreToCount(areaMatrix);
		gl.translate(0, 0, zOffset);
		// The frame is drawn with zOffset only, so it does not tilt or spin with the globe.
		circleDrawable.draw(gl);
		for (int i = 0; i < visibleAreas; i++) {
			int saveLabelMatrix = gl.save();
			int id = drawOrder[i];

			if (screenPosition[id][2] <= 0) {
				continue;
			}

			gl.translate(screenPosition[id][0] - areaBounds[id].width() / 2,
					screenPosition[id][1] + 25, screenPosition[id][2]);
			int alpha = gl.getAlpha();
			if (focused == id && editAnimating) {
				gl.setAlpha((int) (alpha * editProgress));
			}
			areaViews[id].draw(gl);
			gl.setAlpha(alpha);
			gl.restoreToCount(saveLabelMatrix);

		}

		int saveToolbarMatrix = gl.save();
		// Cancels zOffset so the toolbar only slides by yOffset during collapse and expand.
		gl.translate(0, 0, -zOffset);
		gl.translate(0, yOffset, 0);
		toolbar.draw(gl);
		gl.restoreToCount(saveToolbarMatrix);

		gl.setAlpha(baseAlpha); // restore opacity

		gl.setDepthTestEnabled(depthTestEnabled);
	}

	/** Performs the layout of children. */

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Each label is laid out at the origin; onDraw translates it into place, and areaBounds
		// keeps its size.
		for (int i = 0; i < totalAreas; i++) {
			areaViews[i].layout(0, 0, areaViews[i].getMeasuredWidth(),
					areaViews[i]
							.getMeasuredHeight());
			areaBounds[i].set(0, 0,
					areaViews[i]
							.getMeasuredWidth(), areaViews[i]
							.getMeasuredHeight());
		}

		int width = r - l;
		int height = b - t;
		// Four equal columns holding, from the left, add, edit, setting and back; a width of 800
		// gives 200 px each.
		int columnWidth = width / 4;

		toolbar.layout(0, height - toolbar.getMeasuredHeight(), width, height);

		// Centres the buttons vertically in the toolbar, using the add button's height for all
		// four.
		int buttonTop = (toolbar.getMeasuredHeight() - addButton
				.getMeasuredHeight()) / 2;
		addButton.layout(0, buttonTop, columnWidth, buttonTop
				+ addButton.getMeasuredHeight());
		editButton.layout(columnWidth, buttonTop, columnWidth * 2,
				buttonTop + editButton.getMeasuredHeight());
		backButton.layout(columnWidth * 3, buttonTop, columnWidth * 4,
				buttonTop + backButton.getMeasuredHeight());
		settingButton.layout(columnWidth * 2, buttonTop, columnWidth * 3,
				buttonTop + settingButton.getMeasuredHeight());

		// Recomputed here because earthSize and mWidth are known by now.
		restOffset = mWidth + earthSize / 2;
		yOffset = -mHeight;
		// so we know where to return to afterwards
		toolbarOffset = -(mHeight - toolbar.getMeasuredHeight());
		// After layout yOffset holds the resting toolbar position.
		yOffset = toolbarOffset;

		laidOut = true;
	}

	@Override
	protected void onMeasure(int w, int h) {
		super.onMeasure(w, h);

		// areas
		int height = View.MeasureSpec.getSize(h);

		// Labels get exactly 170 dp of width and at most the parent's height.
		areaWidth = 170;

		areaWidth = DensityUtils.dpToPx(context, areaWidth);

		int wSpec = View.MeasureSpec.makeMeasureSpec(areaWidth,
				View.MeasureSpec.EXACTLY);
		int hSpec = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.AT_MOST);

		for (int i = 0; i < totalAreas; i++) {
			areaViews[i].measure(wSpec, hSpec);
		}
	}

	/**
	 * Fills drawOrder with the visible area indices in the order EntryComparator gives for their
	 * projected z values.
	 */
	private void sortByDepth() {
		depthMap.clear();
		for (int i = 0; i < visibleAreas; i++) {
			depthMap.put(i, screenPosition[i][2]);
		}
		ArrayList mapEntries = new ArrayList(depthMap.entrySet());
		sortListByValue(mapEntries);

		int cnt = 0;
		for (Object e : mapEntries) {
			// Keys are the boxed area indices put into the map above.
			drawOrder[cnt] = (Integer) (((Map.Entry) e).getKey());
			cnt++;
		}
	}

	@SuppressWarnings("unchecked")
	private void sortListByValue(final List list) {
		Collections.sort(list, depthComparator);
	}

	/**
	 * Converts latitude and longitude to a point on a sphere of radius earthSize / 2, with y up: x
	 * = r cos(lat) cos(lng), z = r cos(lat) sin(lng), y = r sin(lat). Latitude 0 and longitude 0
	 * give (r, 0, 0), and latitude 90 gives (0, r, 0).
	 */
	private void placeArea(int id, float lng, float lat, float factor) {

		float r = earthSize * 0.5f;
		double ringRadius = r * Math.cos(Math.toRadians(lat));
		float x = (float) (ringRadius * Math.cos(Math.toRadians(lng)));
		float z = (float) (ringRadius * Math.sin(Math.toRadians(lng)));
		float y = (float) (r * Math.sin(Math.toRadians(lat)));

		// horizontal

		// position A, pushed out by the column factor
		float position[] = { x * factor, y * factor, z * factor };

		// endpoint A
		float lng2 = lng + this.latitudeLinePosition;
		ringRadius = r * Math.cos(Math.toRadians(lat));
		float x2 = (float) (ringRadius * Math.cos(Math.toRadians(lng2)));
		float z2 = (float) (ringRadius * Math.sin(Math.toRadians(lng2)));

		// endpoint B
		lng2 = lng - this.latitudeLinePosition;
		ringRadius = r * Math.cos(Math.toRadians(lat));
		float x2b = (float) (ringRadius * Math.cos(Math.toRadians(lng2)));
		float z2b = (float) (ringRadius * Math.sin(Math.toRadians(lng2)));

		// Each line has three points: a pushed-out end, the surface point beside the area, and a
		// pushed-out end on the other side, ±latitudeLinePosition apart in longitude.
		float lineA[] = { position[0] + x2, position[1] + y, position[2] + z2,
				x2, y, z2, position[0] + x2b, position[1] + y, position[2] + z2b };

		lineDrawablesA[id].setPoints(lineA, 0, 3, 6, false, false);

		// vertical

		// position a
		lat += this.latitudeLinePosition;
		// The second line uses the same three-point layout with latitude offsets of
		// ±latitudeLinePosition.
		ringRadius = r * Math.cos(Math.toRadians(lat));
		x2 = (float) (ringRadius * Math.cos(Math.toRadians(lng)));
		z2 = (float) (ringRadius * Math.sin(Math.toRadians(lng)));
		float y2 = (float) (r * Math.sin(Math.toRadians(lat)));

		// position b
		lat -= 2 * this.latitudeLinePosition;
		ringRadius = r * Math.cos(Math.toRadians(lat));
		x2b = (float) (ringRadius * Math.cos(Math.toRadians(lng)));
		z2b = (float) (ringRadius * Math.sin(Math.toRadians(lng)));
		float y2b = (float) (r * Math.sin(Math.toRadians(lat)));

		lineA[0] = position[0] + x2;
		lineA[1] = position[1] + y2;
		lineA[2] = position[2] + z2;
		lineA[3] = x2;
		lineA[4] = y2;
		lineA[5] = z2;
		lineA[6] = position[0] + x2b;
		lineA[7] = position[1] + y2b;
		lineA[8] = position[2] + z2b;

		// lineA is refilled for the vertical line before this call.
		lineDrawablesB[id].setPoints(lineA, 0, 3, 6, false, false);

		// The anchor is position plus the surface point, which is (1 + factor) times the surface
		// point.
		points[id][0] = position[0] + x;
		points[id][1] = position[1] + y;
		points[id][2] = position[2] + z;
	}

	/**
	 * Picks the distance factor for the area at the given index so that it
	 * keeps clear of earlier areas that are close by.
	 */
	private float columnFor(int index) {

		// The first area always takes column 0, factor 0.650.
		if (index < 1) {
			column[index] = 0;
			return columnFactors[0];
		}

		int cIndex = 0;

		// reset used
		for (int i = 0; i < 4; i++)
			columnUsed[i] = false;

		// mark columns used by nearby earlier areas
		for (int i = index - 1; i >= 0; i--) {
			// Closeness in either latitude or longitude marks the earlier area's column as taken.
			if (Math.abs(areaLatitudes[index] - areaLatitudes[i]) < CORD_MARGIN_LAT) {
				columnUsed[column[i]] = true;
			} else if (Math.abs(areaLongitudes[index] - areaLongitudes[i]) < CORD_MARGIN_LON) {

				columnUsed[column[i]] = true;
			}
		}

		// take the last unused column
		for (int i = 0; i < 4; i++) {
			// The highest free index wins, so column 3 (0.800) is picked whenever it is free. If
			// area 1 is near area 0, column 0 is taken and column 3 is picked. If all four are
			// taken, cIndex stays 0.
			if (!columnUsed[i]) {
				cIndex = i;
			}
		}

		column[index] = cIndex;

		return columnFactors[cIndex];

	}

	/**
	 * Places the light source at the sun's position for the current time of
	 * the city clock.
	 */
	private void updateSunLight() {
		// The light sits on a sphere 25 times the earth radius, with radius diameter * 0.5. The
		// longitude turns 15 degrees per hour: an offset of 0 at hour 12 gives 180 degrees.
		float diameter = 50 * earthSize;

		// Rotation from the current hour
		float lng = -(cityClock.getTimeZoneOffset() + (12.0f - cityClock.getHourFloat())) * degreesPerHour
				+ 180.0f;

		// vertical tilt
		float month = cityClock.getMonthProgress();
		// Progress below months[0] wraps by 12 so it falls into [3.7, 15.7). A value below -8.3
		// would still sit below months[0] and index angles[-1].
		if (month < months[0])
			month += 12;

		// Stays 0 when the month is at or past the last entry, 15.7.
		float lat = 0.0f;

		// interpolate the tilt between the lookup points
		for (int i = 0, l = months.length; i < l; i++) {
			// Entries are 3 months apart, hence the division by 3. For month 5.2, i is 1 and lat =
			// 1.5 * 23.5 / 3 + 0 = 11.75 degrees.
			if (months[i] > month) {
				lat = (month - months[i - 1]) * (angles[i] - angles[i - 1])
						/ 3.0f + angles[i - 1];
				break;
			}
		}

		// Same sphere conversion as placeArea, with the light's radius.
		double ringRadius = diameter * 0.5 * Math.cos(Math.toRadians(lat));
		float x = (float) (Math.cos(Math.toRadians(lng)) * ringRadius);
		float z = (float) (ringRadius * Math.sin(Math.toRadians(lng)));
		float y = (float) (diameter * 0.5f * Math.sin(Math.toRadians(lat)));

		lightPos[0] = x;
		lightPos[1] = y;
		lightPos[2] = z;

		GLMatrix.setLightPosition(lightPos[0], lightPos[1], lightPos[2]);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// recreate assets
		backgroundDrawable.setBounds(0, 0, w, h);

		// Integer maths: a width of 720 gives 540, and a width of 100 gives 72.
		earthSize = w / 8 * 6;

		// Layers are built only when missing, so they keep the size of the first pass.
		if (cloudLayer == null && cloudsEnabled) {
			cloudLayer = new CloudLayer(context, earthSize + 1);
		}

		if (sparkleLarge == null && sparkleEnabled)
			sparkleLarge = new SparkleLayer(getResources(), 200, earthSize * 3);
		if (sparkleSmall == null && sparkleEnabled)
			sparkleSmall = new SparkleLayer(getResources(), 50,
					(int) (earthSize * 1.2f));

		// Darkness is applied right after creation because loadSettings skips the sphere while the
		// size is still zero.
		if (earthSphere == null) {
			earthSphere = new EarthSphere(context, earthSize);
			if (darkenEnabled) {
				earthSphere.setDarkness(0.50f);
				updateSunLight();
			} else {
				earthSphere.setDarkness(1f);
			}
		}

		GLMatrix.resetModelMatrix();

		sized = true;

		// With h = 1000, the centre's y offset is 1000 * 0.8 * 0.5 + 20 = 420.
		cameraOffset[0] = w / 2;
		// not the top of the parent but of the usable widget
		cameraOffset[1] = (int) (h * zoomRatio * 0.5f) + 20;
		cameraOffset[2] = 0;

		// scale the circle padding to the earth size, from the drawable's own padding each time
		circleDrawable.getPadding(this.circlePadding);
		int circleWidth = circleDrawable.getIntrinsicWidth();

		// Scales the drawable so that its unpadded interior spans the earth. An intrinsic width of
		// 300 with padding of 25 on each side and an earthSize of 500 gives factor 2, so each
		// side's padding becomes 50. The Rect fields are ints, so the products are truncated.
		float factor = earthSize
				/ (float) (circleWidth - this.circlePadding.left - this.circlePadding.right);

		this.circlePadding.left *= factor;
		this.circlePadding.right *= factor;
		this.circlePadding.top *= factor;
		this.circlePadding.bottom *= factor;

		int left = cameraOffset[0] - (earthSize / 2) - this.circlePadding.left;
		int right = cameraOffset[0] + (earthSize / 2) + this.circlePadding.right;
		int top = cameraOffset[1] - (earthSize / 2) - this.circlePadding.top;
		int bottom = cameraOffset[1] + (earthSize / 2) + this.circlePadding.bottom;

		circleDrawable.setBounds(left, top, right, bottom);

		// Areas are re-placed for the new radius.
		refreshAreas();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {

		this.touchX = me.getX();
		this.touchY = me.getY();

		switch (me.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Stop any automatic spin
			spinning = false;

			if (toolbarCallback != null) {
				toolbarCallback.dismiss();
			}

			// dragged survives the gesture until the next down, so pickCity can ignore a release
			// that ended a drag.
			dragged = false;
			dragging = false;
			rotating = false;
			tilting = false;

			velocityTracker.addMovement(me);

			startY = this.touchY;
			// Touches in the bottom 20% belong to the toolbar. They are not consumed here and only
			// restart the spin timer.
			if (startY > mHeight * 0.8f) {
				// touch in the toolbar area
				scheduleSpin(config_spin_delay);
				return false;
			}

			break;
		}
		// A cancel falls through to up, so a cancelled gesture also snaps or flings.
		case MotionEvent.ACTION_CANCEL:

		case MotionEvent.ACTION_UP: {
			velocityTracker.addMovement(me);

			// Compute current velocity.
			velocityTracker.computeCurrentVelocity(1000, MAX_FLING_VELOCITY);
			flingVelocity = (int) velocityTracker.getXVelocity();

			// No fling starts while a collapse or expand is running.
			if (!collapsing && !expanding)
				fling(Math.abs(flingVelocity) < MIN_FLING_VELOCITY);

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// A height of 1000 gives a 100 px threshold; dragging starts only on vertical
			// movement.
			float tiltThreshold = getHeight() * 0.1f;

			velocityTracker.addMovement(me);

			float x = this.touchX;
			float y = this.touchY;

			// Start dragging once the finger moved far enough vertically
			if (!dragging && Math.abs(y - startY) > tiltThreshold) {
				// Start values are captured again here so the globe continues from its current
				// angles without a jump.
				rotationAtStart = rotationAngle;
				tiltAtStart = tiltAngle;
				startY = this.touchY;
				startX = this.touchX;
				dragging = true;
				dragged = true;
			}

			if (dragging) {
				float prvRotationAngle = rotationAngle;

				// Vertical movement corresponds to tilting.. horizontal
				// movement corresponds to rotating.
				rotationAngle = rotationAtStart + (x - startX)
						/ earthSize * 120.0f;

				rotationDelta = rotationAngle - prvRotationAngle - 1.0f + rotationDelta;

				// Both axes turn 120 degrees per earthSize pixels. With earthSize 540, 270 px
				// turns 60 degrees; tilt is then clamped to ±30.
				tiltAngle = tiltAtStart + (y - startY)
						* 120 / earthSize;
				tiltAngle = Math
						.max(-30.0f, Math.min(30.0f, tiltAngle));
			}

			invalidate();
			break;
		}
		default:
			break;
		}

		invalidate();

		// Always returns the superclass result, even when a drag was handled here.
		return super.onTouchEvent(me);
	}

	/**
	 * Always returns true.
	 */
	private boolean fling(boolean sameIndexExpected) {
		// Brings the angle into [0, 360): -30 becomes 330.
		while (rotationAngle < 0.f) {
			rotationAngle += 360.f;
		}
		rotationAngle = rotationAngle % 360.f;
		// Which sector? Round to nearest one
		selectedSector = indexForAngle(rotationAngle);

		rotateEnd = angleForIndex(selectedSector);

		// Forward distance to the target, modulo 360. At 350 with a target of 7, this is (7 - 350
		// + 360) % 360 = 17.
		float dA = (rotateEnd - rotationAngle + 360.0f) % 360.0f;

		if (sameIndexExpected) {
			// Correct the angle if the user released their finger at a bad
			// position

			// If we're already there, don't do anything.
			if (dA == 0.0f) {
				// Already on a sector, so only the spin timer restarts.
				scheduleSpin(config_spin_delay);
			} else {
				// Rotate until we reach that sector

				rotateStart = rotationAngle;

				// Duration is in proportion to the angle of travel.
				animDuration = (int) ((dA / degreesPerHour) * 1000);
				// 1000 ms per 15 degrees, capped at maxSnapMs: 6 degrees takes 400 ms, and 17
				// degrees gives 1133 ms, which becomes 1000.
				animDuration = Math.min(animDuration, maxSnapMs);
				rotating = true;
				animStart = -1; // Reset animation so it runs again

				invalidate();
			}
		} else {
			// Spin branch. The sector count is integer arithmetic on a velocity already capped at
			// ±4000 px/s, so it lies in -50..50 and truncates toward zero. Example: flingVelocity
			// 2000 adds 25 sectors (375 degrees) and 250 adds 3. Duration is |flingVelocity| *
			// 1000 / fling_deceleration.
			rotateStart = rotationAngle;
			// we're spinning
			float sectors = FLING_BOOST * flingVelocity / MAX_FLING_VELOCITY;
			rotateEnd = rotateEnd
					+ Math.min(FLING_BOOST, sectors) * degreesPerHour;

			// The fling duration is in proportion to the speed at which the
			// user flung.
			animDuration = (int) ((Math.abs(flingVelocity) * 1000) / fling_deceleration);

			rotating = true;
			animStart = -1; // Reset animation so it runs again

			invalidate();
		}
		return true;
	}

	private void animateRotate(float elapsed_fraction) {
		// The factory's curve shapes the progress between rotateStart and rotateEnd.
		float time = InterpolatorFactory.getInterpolator(7).getInterpolation(
				elapsed_fraction);

		float prevRotationAngle = rotationAngle;

		rotationAngle = time * (rotateEnd - rotateStart) + rotateStart;

		rotationDelta = rotationAngle - prevRotationAngle + rotationDelta;

		// Relies on the clamped fraction reaching exactly 1.
		if (elapsed_fraction == 1.0f) {
			endRotate();
		}

		invalidate();
	}

	/**
	 * Snaps exactly to rotateEnd; outside edit mode, the spin timer is armed again.
	 */
	private void endRotate() {
		rotating = false;
		rotationAngle = rotateEnd;

		if (!editing)
			// If not editing, scheduleSpin
			scheduleSpin(config_spin_delay);

		invalidate();
	}

	/**
	 * True from the move that passes the vertical threshold until the next down.
	 */
	private boolean dragging = false;

	/**
	 * Unlike dragging, this stays set after the finger lifts.
	 */
	private boolean dragged = false;

	/**
	 * Captured when a drag starts; the drag angles are offsets from this.
	 */
	private float tiltAtStart = 0.0f;

	private float rotationAtStart = 0.0f;

	/**
	 * Cap in ms for a snap rotation.
	 */
	private final int maxSnapMs = 1000;

	private final int minSnapMs = 100;

	private float[] tiltMarks = { 0.5f, 0.75f };

	/**
	 * Milliseconds before the posted spin task runs.
	 */
	private final long config_spin_delay = 3000;

	// the delay argument is not used; the spin always starts after config_spin_delay
	private void scheduleSpin(long delay) {
		// Each call posts another task, and earlier ones stay queued.
		postDelayed(new UpdateTask(this), config_spin_delay);
	}

	// Animate the tilt back to level.
	private void animateTilt(float elapsedFraction) {
		float interpolatedTime = InterpolatorFactory.getInterpolator(8)
				.getInterpolation(elapsedFraction);

		float prevTiltAngle = tiltAngle;
		tiltAngle = interpolatedTime * (0.0f - tiltAngle) + prevTiltAngle;

		if (elapsedFraction == 1.0f) {
			endTilt();
		}

		invalidate();
	}

	private void endTilt() {
		// Ends exactly level.
		tiltAngle = 0.0f;
		tilting = false;
	}

	/**
	 * Rotation is dropped because it would share the restarted clock. The edit fade runs for 500
	 * ms.
	 */
	private void startEdit(float start, float end) {
		if (rotating) {
			rotating = false;
		}

		editStart = start;
		editEnd = end;
		animDuration = config_edit_length;
		editAnimating = true;
		animStart = -1; // Reset animation so it runs again
		invalidate();
	}

	/**
	 * Linear: from 1 to 0 at fraction 0.25, progress is 0.75.
	 */
	private void animateEdit(float elapsedFraction) {
		editProgress = editStart
				+ (elapsedFraction * (editEnd - editStart));

		if (elapsedFraction == 1f) {
			endEdit();
		}
		invalidate();
	}

	/**
	 * Refreshes the areas so a removed city drops out once its fade ends.
	 */
	private void endEdit() {
		editAnimating = false;

		editProgress = editEnd;

		// if we just removed an item, do refresh
		refreshAreas();
		requestLayout();

		invalidate();
	}

	/**
	 * Index 0 gives 82 degrees, and index 20 gives 382 % 360 = 22.
	 */
	private int angleForIndex(final int selectedIndex) {
		return (selectedIndex * degreesPerHour + cameraSpin) % 360;
	}

	/**
	 * Shifts by 90 degrees and rounds up to the next 15-degree step unless the angle is exact: 90
	 * gives 0, 91 and 100 give 1, 105 gives 1.
	 */
	private int indexForAngle(final float angle) {
		float round = ((angle + 360.0f) % 360.0f - 90.0f + 360.0f)
				% 360.0f;
		float q = round / degreesPerHour;
		return (int) ((round % degreesPerHour != 0.0f ? q + 1.0f
				: q) % 24.0f);
	}

	/**
	 * Wraps the resource for GL drawing; returns null for any other drawable type.
	 */
	private GLDrawable2 loadDrawable(int resId) {
		Drawable dr = getResources().getDrawable(resId);
		return dr instanceof BitmapDrawable ? new BitmapGLDrawable2(
				(BitmapDrawable) dr)
				: dr instanceof NinePatchDrawable ? new NinePatchGLDrawable2(
						(NinePatchDrawable) dr) : null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Sun light is recomputed only while darkening is on.
	 */
	@Override
	public void onHourFormatChanged(boolean is24Hour) {
		refreshAreas();
		if (darkenEnabled)
			updateSunLight();
	}

	@Override
	public void onTimeTick() {
		refreshAreas();
	}

	@Override
	public void onDateChanged() {
	}

	@Override
	public void onCitiesChanged() {
		refreshAreas();

		invalidate();
	}

	/**
	 * Releases GL resources and layers. context is nulled, so later calls that use it, such as the
	 * edit toast or layer creation, would receive null.
	 */
	@Override
	public void cleanup() {
		if (toolbarCallback != null) {
			toolbarCallback.release();
		}
		if (circleDrawable != null)
			circleDrawable.clear();

		for (int i = 0; i < totalAreas; i++) {
			if (lineDrawablesA[i] != null) {
				lineDrawablesA[i].clear();
			}
			if (lineDrawablesB[i] != null) {
				lineDrawablesB[i].clear();
			}
		}
		if (earthSphere != null)
			earthSphere.release();

		if (cloudLayer != null)
			cloudLayer.release();

		if (sparkleLarge != null)
			sparkleLarge.release();
		if (sparkleSmall != null)
			sparkleSmall.release();

		context = null;
		backgroundDrawable.clear();
		velocityTracker.recycle();
		super.cleanup();
	}

	@Override
	public void onCityRemoved(int pos) {
		// Finishes any running edit first, so its refresh happens before focus moves. The removed
		// index then fades from 1 to 0.
		if (editAnimating) {
			endEdit();
		}
		focused = pos;
		startEdit(1f, 0f);
		invalidate();

	}

	@Override
	public void onCityAdded() {
		if (editAnimating) {
			endEdit();
		}
		// The new city is the last index; it is refreshed first so it is placed before fading from
		// 0 to 1.
		focused = cityClock.getCityCount() - 1;
		refreshAreas();
		startEdit(0f, 1f);
		requestLayout();

		invalidate();
	}

	/**
	 * Starts hidden, pushed 10000 units back and fully transparent, then comes into view over 1000
	 * ms.
	 */
	public void startCollapse() {
		// Only if we're not already doing this.
		if (!collapsing) {

			// Start fully transparent.
			alphaMul = 0.0f;

			collapsing = true;

			animDuration = config_collapse_length;
			animStart = -1;

			savedOffset = restOffset;
			zOffset = -10000;

			invalidate();
		}
	}

	public boolean isIdle() {
		return !collapsing && !expanding;
	}

	/**
	 * The first half fades alpha from 0 to 1 with the toolbar off screen. The second half brings
	 * zOffset from -10000 to 0 and slides the toolbar to rest: at 0.75, t is 0.5 and zOffset is
	 * -5000.
	 */
	private void animateCollapse(float elapsedFraction) {
		if (elapsedFraction < 0.5f) {
			// Fade in
			alphaMul = elapsedFraction / 0.5f;

			yOffset = -mHeight;
		} else {
			float interpolatedTime = (elapsedFraction - 0.5f)
					/ (1.0f - 0.5f);

			zOffset = (int) (-10000.0f * (1.0f - interpolatedTime));
			yOffset = (int) ((-mHeight) + interpolatedTime
					* (toolbarOffset + mHeight));
		}

		if (elapsedFraction == 1.0f) {
			endCollapse();
		}

		invalidate();
	}

	/**
	 * Restores the resting state and re-places the areas; scheduleSpin then arms the spin timer.
	 */
	public void endCollapse() {
		// Stop animating
		alphaMul = 1.0f;

		yOffset = toolbarOffset;
		collapsing = false;

		refreshAreas();

		invalidate();
		scheduleSpin(100);
	}

	/**
	 * Reverse of collapse, starting from the resting position.
	 */
	public void expand(Runnable finishHandler) {
		alphaMul = 1.0f;

		expanding = true;
		animDuration = config_collapse_length;
		animStart = -1;
		savedOffset = 0;
		zOffset = 0;

		yOffset = toolbarOffset;
		this.finishHandler = finishHandler;

		invalidate();
	}

	/**
	 * The first half pushes the scene back and slides the toolbar off; the second half fades. At
	 * 0.75, alphaMul is 0.25 / 0.5 = 0.5.
	 */
	private void animateExpand(float elapsedFraction) {
		if (elapsedFraction > expandRatio) {
			// Fade out
			alphaMul = (1.0f - elapsedFraction) / expandRatio;
		} else {
			float interpolatedTime = elapsedFraction / expandRatio;

			zOffset = (int) (-10000.0f * interpolatedTime);
			yOffset = (int) (toolbarOffset + interpolatedTime
					* ((-mHeight) - toolbarOffset));
		}

		// If the animation is over, stop.
		if (elapsedFraction == 1.0f) {
			endExpand();
		}

		invalidate();
	}

	/**
	 * Leaves the scene hidden, as startCollapse expects, before running the handler.
	 */
	private void endExpand() {
		alphaMul = 0.0f;

		expanding = false;
		savedOffset = restOffset;
		zOffset = -10000;

		yOffset = -mHeight;

		if (finishHandler != null) {
			finishHandler.run();
		}

		invalidate();
	}

	@Override
	public void onRefreshRequested() {
	}

	/**
	 * Clears both flags that guard the spin and decelerate threads.
	 */
	public void reset() {
		spinning = false;
		spinnerDecelerating = false;
	}

	/**
	 * Arms the spin unless editing and starts deceleration.
	 */
	public void resume() {
		if (!editing)
			scheduleSpin(1);

		startDecelerate();

		invalidate();
	}

	public GLView getAddButton() {
		return addButton;
	}

	public GLView getEditButton() {
		return editButton;
	}

	public GLView getBackButton() {
		return backButton;
	}

	public GLView getSettingButton() {
		return settingButton;
	}

	@Override
	public void onClick(GLView view) {
	}

	/**
	 * Works only in edit mode and not after a drag. It finds the frontmost label under the last
	 * touch: a hit on the label's left half returns its index, and any other hit removes that city
	 * and returns -2.
	 */
	public int pickCity() {
		if (dragged)
			return -1;

		if (!editing)
			return -1;

		pickResult = -1;
		picked = false;
		dontSpin = false;
		float touchZ = 0f;
		int leftHalfHit = 0;

		GLContentView view = getContentView();
		if (view == null)
			return pickResult;
		view.getCameraPosition(cameraPosition);

		camNear.set(cameraPosition[0], cameraPosition[1], cameraPosition[2]);

		// Touch y is negated to match the projected coordinates.
		camNear.add(this.touchX, -this.touchY, touchZ);
		int frontDepth = -1000;
		int hitIndex = -1;

		for (int i = 0; i < visibleAreas; i++) {
			pickMatrix.setIdentity();
			// Same offset as the label drawing in onDraw.
			pickMatrix.translate(screenPosition[i][0] - areaBounds[i].width()
					/ 2, screenPosition[i][1] + 25, screenPosition[i][2]);
			camNear.transform(pickMatrix, camFar);

			camFar.copyTo(labelPoint);

			int labelX = (int) labelPoint[0];
			int labelY = -(int) labelPoint[1];

			// Tests the touch in the label's own space; y is negated back for the Rect test.
			if (areaBounds[i].contains(labelX, labelY)) {

				float halfWidth = areaBounds[i].width() / 2;
				// The largest z wins, so labels at or below -1000 are never picked.
				if (frontDepth < screenPosition[i][2]) {

					cityClock.getCity(i).select();
					lastPicked = i;
					frontDepth = (int) screenPosition[i][2];
					if (labelX < halfWidth)
						leftHalfHit = 1;

					picked = true;
					pickResult = i;
					hitIndex = i;
				}
			}
		}

		if (picked) {
			if (leftHalfHit == 1) { // left half of the label was hit
				dontSpin = true;
			} else {
				pickResult = -2;
				cityClock.removeCity(hitIndex);
			}
		}

		return pickResult;
	}

	/**
	 * The add button does not receive the handler here.
	 */
	public void setClickHandler(GLOnClickHandler handler) {

		// give all areas click handler
		for (int i = 0; i < totalAreas; i++) {
			areaViews[i].setOnClickListener(handler);
		}

		editButton.setOnClickListener(handler);
		backButton.setOnClickListener(handler);
		settingButton.setOnClickListener(handler);
	}

	public void spin() {
		startSpin();
	}

	/**
	 * Syncs the three display flags from the city clock, building or releasing layers only when a
	 * flag changes. Before the first size change it does nothing.
	 */
	@Override
	public void onCityDataReady() {

		if (earthSize != 0) {

			boolean sparkles = cityClock.isShowWeekday();
			if (sparkles != sparkleEnabled) {
				// enabled
				if (sparkles) {
					if (sparkleLarge == null)
						sparkleLarge = new SparkleLayer(getResources(), 200,
								earthSize * 3);
					if (sparkleSmall == null)
						sparkleSmall = new SparkleLayer(getResources(), 50,
								(int) (earthSize * 1.2f));
				} else {
					if (sparkleLarge != null) {
						sparkleLarge.release();
						sparkleLarge = null;
					}
					if (sparkleSmall != null) {
						sparkleSmall.release();
						sparkleSmall = null;
					}
				}
				sparkleEnabled = sparkles;
			}

			boolean cloud = cityClock.isShowCity();
			if (cloud != cloudsEnabled) {
				// enabled
				if (cloud) {
					if (cloudLayer == null) {
						cloudLayer = new CloudLayer(context,
								earthSize + 2);
					}

				} else {
					if (cloudLayer != null) {
						cloudLayer.release();
						cloudLayer = null;
					}
				}
				cloudsEnabled = cloud;
				// Sun light is recomputed when clouds change, even with darkening off.
				updateSunLight();
			}

			boolean darken = cityClock.isShowDate();
			if (darken != darkenEnabled) {

				if (darken) {
					earthSphere.setDarkness(0.50f);
					updateSunLight();
				} else {
					earthSphere.setDarkness(1f);
				}
				darkenEnabled = darken;
			}

			invalidate();

		}
	}

	@Override
	public void runOnUiThread(Runnable whatTodo) {
		// Runs the task on this view's message queue.
		post(whatTodo);
	}

	@Override
	public void onUpdateFinished() {
	}

	/**
	 * Writes "1;1;1" for the current widget id with a synchronous commit.
	 */
	private void saveDefaultSettings() {
		// Store all three settings as enabled, keyed by the widget id

		final String darkenPref = Integer.toString(1);
		final String sparklePref = Integer.toString(1);
		final String cloudsPref = Integer.toString(1);

		// Save the settings
		settingsPrefs
				.edit()
				.putString(Integer.toString(widgetId),
						darkenPref + ";" + sparklePref + ";" + cloudsPref)
				.commit();
	}

}
