/*
 * Draws an HH:MM clock from digit images. Each hour or minute pair has two rows: the current value
 * and the next value. The pair is clipped to one row height and slid down so the next value rolls
 * in from above. A normal tick runs setPendingTime, then updateTransition for each frame, then
 * commitPending. A time zone change runs startTransition, then scrollDigits for each frame, then
 * reset, and rolls the hours one step at a time. onFinishInflate must run first to bind the child
 * views and load the drawables. onLayout computes the rects and rowHeight that dispatchDraw reads.
 * In 12-hour mode hours show as 1–12, with an AM/PM image drawn below them.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.NinePatchGLDrawable;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.widget.GLImageView;
import com.go.launchershell.wordlclockwidget.handler.TimeData;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

public class GLDigitalClock extends GLLinearLayout {
	/**
	 * Hour before 12-hour conversion, kept so AM/PM can still be chosen (above 11 means PM).
	 */
	private int rawHour;
	/**
	 * Values currently shown in the first row; digits are taken with /10 and %10, so they must be
	 * 0..99.
	 */
	private int hour;
	private int minute;
	/**
	 * Targets shown in the second row during a roll.
	 */
	private int nextMinute;
	private int nextHour;
	/**
	 * Width-to-height ratio of the zero digit image; onLayout sizes every digit cell from it.
	 */
	private float digitAspect;
	private int unitHeight;
	private int halfDigitHeight;

	private GLLinearLayout hourLayout1 = null;
	private GLLinearLayout hourLayout2 = null;
	private GLLinearLayout minuteLayout1 = null;
	private GLLinearLayout minuteLayout2 = null;
	private GLLinearLayout timeLayout = null;
	private GLImageView hourTensView;
	private GLImageView hourOnesView;
	private GLImageView nextHourTensView;
	private GLImageView nextHourOnesView;
	private GLImageView minuteTensView;
	private GLImageView minuteOnesView;
	private GLImageView nextMinuteTensView;
	private GLImageView nextMinuteOnesView;
	private GLImageView dividerView = null;
	private GLImageView ampmView;
	/**
	 * Hour row slide within the current scrollDigits step, in pixels, from 0 up to about
	 * rowHeight.
	 */
	private float scrollOffset = 0;
	/**
	 * Total one-hour steps of a time zone roll, set by startTransition.
	 */
	private int hourSteps;
	private TimeData timeSource;
	/**
	 * Hour steps already completed in the current time zone roll.
	 */
	private int stepCount = 0;
	/**
	 * Offset adopted into timeZone only by reset, once the roll finishes.
	 */
	private float pendingTimeZone = 8;
	private float timeZone = 8;
	private GLDrawable[] digitDrawables = new GLDrawable[10];
	private GLDrawable amDrawable;
	private GLDrawable pmDrawable;
	private Rect timeRect = new Rect();
	private Rect ampmRect = new Rect();
	private Rect hourRect = new Rect();
	private Rect minuteRect = new Rect();
	private Rect dividerRect = new Rect();
	private boolean hourChanging = false;
	private boolean minuteChanging = false;
	private boolean pendingFlag = false;
	/**
	 * Extra vertical shift and clip offset, half a digit height in 12-hour mode and 0 in 24-hour
	 * mode.
	 */
	private int clipOffset = 0;
	private int ampmTop = 0;
	private int ampmLeftOffset = 0;
	private boolean is24Hour = true;
	private boolean minuteAnimStarted = false;
	/**
	 * Fraction of a time zone roll after which the minutes begin rolling.
	 */
	private float minuteStartRatio = 0.6f;
	/**
	 * Height of one digit row (twice the digit height); a roll moves a row by exactly this much.
	 */
	private int rowHeight;

	/**
	 * Downward slides of the hour and minute rows during a tick transition, from 0 to rowHeight.
	 */
	private int hourOffset, minuteOffset;

	public GLDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLDigitalClock(Context context) {
		super(context);
	}

	public void setTimeSource(TimeData source) {
		this.timeSource = source;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The AM/PM view is taken by child index, so it must stay the second child in the layout.
		ampmView = (GLImageView) getChildAt(1);
		ampmView.setIsClearForUpdate(false);

		timeLayout = (GLLinearLayout) findViewById(R.id.layout_time);
		hourLayout1 = (GLLinearLayout) findViewById(R.id.hour_layout1);
		hourLayout2 = (GLLinearLayout) findViewById(R.id.hour_layout2);

		hourTensView = (GLImageView) findViewById(R.id.widget_time_num_1_1);
		hourTensView.setIsClearForUpdate(false);
		hourOnesView = (GLImageView) findViewById(R.id.widget_time_num_1_2);
		hourOnesView.setIsClearForUpdate(false);
		nextHourTensView = (GLImageView) findViewById(R.id.widget_time_num_2_1);
		nextHourTensView.setIsClearForUpdate(false);
		nextHourOnesView = (GLImageView) findViewById(R.id.widget_time_num_2_2);
		nextHourOnesView.setIsClearForUpdate(false);

		minuteLayout1 = (GLLinearLayout) findViewById(R.id.minute_layout1);
		minuteLayout2 = (GLLinearLayout) findViewById(R.id.minute_layout2);

		minuteTensView = (GLImageView) findViewById(R.id.widget_time_num_1_3);
		minuteTensView.setIsClearForUpdate(false);
		minuteOnesView = (GLImageView) findViewById(R.id.widget_time_num_1_4);
		minuteOnesView.setIsClearForUpdate(false);
		nextMinuteTensView = (GLImageView) findViewById(R.id.widget_time_num_2_3);
		nextMinuteTensView.setIsClearForUpdate(false);
		nextMinuteOnesView = (GLImageView) findViewById(R.id.widget_time_num_2_4);
		nextMinuteOnesView.setIsClearForUpdate(false);

		int[] resIds = new int[] { R.drawable.blue_number_0,
				R.drawable.blue_number_1, R.drawable.blue_number_2,
				R.drawable.blue_number_3, R.drawable.blue_number_4,
				R.drawable.blue_number_5, R.drawable.blue_number_6,
				R.drawable.blue_number_7, R.drawable.blue_number_8,
				R.drawable.blue_number_9 };

		for (int i = 0; i < 10; i++) {
			digitDrawables[i] = loadDrawable(resIds[i]);
		}

		amDrawable = loadDrawable(R.drawable.am1);
		pmDrawable = loadDrawable(R.drawable.pm2);

		dividerView = (GLImageView) findViewById(R.id.widget_time_divider);
		digitAspect = (float) digitDrawables[0].getIntrinsicWidth()
				/ digitDrawables[0].getIntrinsicHeight();
	}

	/**
	 * Wraps a bitmap or nine-patch resource in its GL drawable counterpart; any other drawable
	 * type yields null.
	 */
	private GLDrawable loadDrawable(int id) {
		Drawable drawable = getResources().getDrawable(id);
		if (drawable instanceof BitmapDrawable) {
			return new BitmapGLDrawable((BitmapDrawable) drawable);
		} else if (drawable instanceof NinePatchDrawable) {
			return new NinePatchGLDrawable((NinePatchDrawable) drawable);
		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = bottom - top;
		int width = right - left;

		// The width is split into 11 columns. For example, width 220 gives ww 20; with digitAspect
		// 0.5, hh is 40, so each digit cell is 40x80.
		int ww = (int) (width / 11d);
		int hh = (int) (ww / digitAspect);

		// The whole time block is 9 columns by one row (2hh). The AM/PM view gets 5 columns of the
		// same height.
		timeLayout.layout(0, 0, 9 * ww, 2 * hh);
		ampmView.layout(0, 0, 5 * ww, 2 * hh);

		unitHeight = hh;
		halfDigitHeight = hh / 2;
		ampmTop = hh;

		// Hours take columns 1–5, the divider column 5–6, and minutes columns 6–10. The current
		// and next layouts share the same bounds and are separated only at draw time.
		hourLayout1.layout(ww, 0, 5 * ww, 2 * hh);
		dividerView.layout(5 * ww, 0, 6 * ww, 2 * hh);
		minuteLayout1.layout(6 * ww, 0, 10 * ww, 2 * hh);

		hourLayout2.layout(ww, 0, 5 * ww, 2 * hh);
		minuteLayout2.layout(6 * ww, 0, 10 * ww, 2 * hh);

		// Each digit fills two columns, and the ones digit starts at column 2 of its pair.
		hourTensView.layout(0, 0, ww * 2, 2 * hh);
		hourOnesView.layout(ww * 2, 0, 4 * ww, 2 * hh);

		nextHourTensView.layout(0, 0, ww * 2, 2 * hh);
		nextHourOnesView.layout(ww * 2, 0, 4 * ww, 2 * hh);

		minuteTensView.layout(0, 0, ww * 2, 2 * hh);
		minuteOnesView.layout(ww * 2, 0, 4 * ww, 2 * hh);

		nextMinuteTensView.layout(0, 0, ww * 2, 2 * hh);
		nextMinuteOnesView.layout(ww * 2, 0, 4 * ww, 2 * hh);

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		// Centred horizontally, with its bottom edge on the view's vertical midline.
		timeRect.left = (viewWidth / 2) - (timeLayout.getWidth() / 2);
		timeRect.top = (viewHeight / 2) - (timeLayout.getHeight());
		timeRect.right = timeRect.left + timeLayout.getWidth();
		timeRect.bottom = timeRect.top + timeLayout.getHeight();

		hourRect.left = timeRect.left;
		hourRect.top = (viewHeight / 2) - (hourLayout1.getHeight());
		hourRect.right = hourRect.left + hourLayout1.getWidth();
		hourRect.bottom = hourRect.top + hourLayout1.getHeight();

		dividerRect.left = hourRect.right;
		dividerRect.top = (viewHeight / 2) - (hourLayout1.getHeight() / 2)
				- (dividerView.getHeight() / 2);
		dividerRect.right = dividerRect.left + dividerView.getWidth();
		dividerRect.bottom = dividerRect.top + dividerView.getHeight();

		// Starts just right of the centre line, offset by half the divider width.
		minuteRect.left = (viewWidth / 2) + (dividerView.getWidth() / 2);
		minuteRect.top = (viewHeight / 2) - (minuteLayout1.getHeight());
		minuteRect.right = minuteRect.left + minuteLayout1.getWidth();
		minuteRect.bottom = minuteRect.top + minuteLayout1.getHeight();

		ampmRect.left = timeRect.left;
		ampmRect.top = ((viewHeight) / 4 * 3) - (ampmView.getHeight());
		ampmRect.right = ampmRect.left + ampmView.getWidth();
		ampmRect.bottom = ampmRect.top + ampmView.getHeight();

		rowHeight = timeLayout.getHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		int save = canvas.save();

		if (is24Hour) {
			clipOffset = 0;
		} else {
			clipOffset = halfDigitHeight;
		}

		// hour
		int c = canvas.save();

		if (is24Hour) {
			// In 24-hour mode this shifts the hours up by half the hour layout height, e.g. 40 px
			// for an 80 px row.
			canvas.translate(0, (hourRect.top - hourRect.bottom) / 2, 0);
		}

		canvas.translate(hourRect.left, hourRect.top);
		// Clips to a window one row tall, so only one of the two stacked rows shows at rest.
		canvas.clipRect(0, clipOffset, timeLayout.getWidth(), timeLayout.getHeight() + clipOffset);
		// The next row is placed one row above the window. At offset 0 only the current row shows;
		// at offset rowHeight (e.g. 80) the next row fills the window.
		canvas.translate(0, -rowHeight + scrollOffset + hourOffset + clipOffset);
		if (hourLayout2.getVisibility() == VISIBLE) {
			hourLayout2.draw(canvas);
		}

		// The current row sits directly below the next one, so both slide together.
		canvas.translate(0, rowHeight);
		if (hourLayout1.getVisibility() == VISIBLE) {
			hourLayout1.draw(canvas);
		}

		canvas.restoreToCount(c);

		// hour-min divider
		c = canvas.save();
		// The divider gets the same 12-hour downward shift so it stays level with the digits.
		canvas.translate(0, clipOffset);
		canvas.translate(dividerRect.left, dividerRect.top);
		if (is24Hour) {
			canvas.translate(0, (dividerRect.top - dividerRect.bottom) / 2, 0);
		}
		dividerView.draw(canvas);
		canvas.restoreToCount(c);

		// min
		c = canvas.save();	
		if (is24Hour) {
			canvas.translate(0, (hourRect.top - hourRect.bottom) / 2, 0);
		}
		canvas.translate(minuteRect.left, minuteRect.top);
		canvas.clipRect(0, clipOffset, minuteLayout1.getWidth(), timeLayout
				.getHeight() + clipOffset);
		canvas.translate(0, - rowHeight + minuteOffset + clipOffset);
		if (minuteLayout2.getVisibility() == VISIBLE) {
			minuteLayout2.draw(canvas);
		}

		canvas.translate(0, rowHeight);
		if (minuteLayout1.getVisibility() == VISIBLE) {
			minuteLayout1.draw(canvas);
		}

		canvas.restoreToCount(c);

		c = canvas.save();
		// AM/PM is drawn only in 12-hour mode, ampmTop (one digit height) below ampmRect.
		if (!is24Hour) {
			canvas.translate(ampmRect.left + ampmLeftOffset, ampmRect.top
					+ ampmTop);
			ampmView.draw(canvas);
		}
		canvas.restoreToCount(c);

		canvas.restoreToCount(save);
	}

	/**
	 * Sets the displayed time at once, with no animation. Example: hour 0 shows as 12 AM, hour 12
	 * as 12 PM, hour 15 as 3 PM.
	 */
	public void setTime(int hour, int minute, boolean is24Hour) {
		this.is24Hour = is24Hour;
		if (!is24Hour) {
			ampmView.setVisibility(VISIBLE);
			// AM/PM is picked from the 24-hour value before conversion.
			if (hour > 11) {
				ampmView.setImageDrawable(pmDrawable);
			} else {
				ampmView.setImageDrawable(amDrawable);
			}
			if (hour == 0) {
				hour = 12;
			} else if (hour > 12) {
				hour %= 12;
			}

		} else {
			ampmView.setVisibility(INVISIBLE);
		}

		this.hour = hour;
		this.minute = minute;

		hourTensView.setImageDrawable(digitDrawables[this.hour / 10]);
		hourOnesView.setImageDrawable(digitDrawables[this.hour % 10]);
		minuteTensView.setImageDrawable(digitDrawables[this.minute / 10]);
		minuteOnesView.setImageDrawable(digitDrawables[this.minute % 10]);

		invalidate();

	}

	public void setTimeZone(float offset) {
		this.timeZone = offset;
	}

	/**
	 * Prepares a tick transition. The second rows get the new digits and the offsets are reset;
	 * updateTransition then animates and commitPending finishes. It always returns true.
	 */
	public boolean setPendingTime(int hour, int minute, boolean is24) {
		rawHour = hour;
		// The hour is converted with the mode this call sets.
		if (!is24) {
			if (hour == 0) {
				hour = 12;
			} else if (hour > 12) {
				hour %= 12;
			}
		}

		// If the displayed hour does not change, AM/PM is refreshed now, still using the previous
		// mode because is24Hour is only updated below.
		if (hour == this.hour) {
			if (!is24Hour) {
				ampmView.setVisibility(VISIBLE);
				if (rawHour > 11) {
					ampmView.setImageDrawable(pmDrawable);
				} else {
					ampmView.setImageDrawable(amDrawable);
				}
			} else {
				ampmView.setVisibility(INVISIBLE);
			}
		}

		hourChanging = false;
		minuteChanging = false;
		// A mode switch forces an hour transition even when the number is equal, for example 9 in
		// both modes.
		if (this.is24Hour != is24) {
			hourChanging = true;
		}

		this.is24Hour = is24;

		if ((hour >= 0 && hour != this.hour) || hourChanging) {
			nextHour = hour;
			hourChanging = true;
			hourLayout2.setVisibility(VISIBLE);
			hourTensView.setImageDrawable(digitDrawables[this.hour / 10]);
			hourOnesView.setImageDrawable(digitDrawables[this.hour % 10]);
			nextHourTensView.setImageDrawable(digitDrawables[this.nextHour / 10]);
			nextHourOnesView.setImageDrawable(digitDrawables[this.nextHour % 10]);
			hourOffset = 0;
		}

		// A negative minute or an unchanged minute leaves the minute rows untouched.
		if (minute >= 0 && minute != this.minute) {
			nextMinute = minute;
			minuteChanging = true;
			minuteLayout2.setVisibility(VISIBLE);
			minuteTensView.setImageDrawable(digitDrawables[this.minute / 10]);
			minuteOnesView.setImageDrawable(digitDrawables[this.minute % 10]);
			nextMinuteTensView.setImageDrawable(digitDrawables[this.nextMinute / 10]);
			nextMinuteOnesView.setImageDrawable(digitDrawables[this.nextMinute % 10]);
			minuteOffset = 0;
		}

		return true;
	}

	/**
	 * value is the animation fraction, so for rowHeight 80 a value of 0.5 gives a 40 px slide.
	 */
	public void updateTransition(float value) {
		if (hourChanging) {
			// An hour transition forced by a mode switch with an equal number does not slide.
			if (nextHour != hour) {
				hourOffset = (int) (rowHeight * value);
			} else {
				hourOffset = 0;
			}
		}

		if (minuteChanging) {
			if (nextMinute != minute) {
				minuteOffset = (int) (rowHeight * value);
			} else {
				minuteOffset = 0;
			}
		}

		invalidate();
	}

	/**
	 * Makes the targets current, hides the second rows and clears the slides.
	 */
	public void commitPending() {
		if (hourChanging) {
			hourOffset = 0;
			hour = nextHour;
			hourTensView.setImageDrawable(digitDrawables[this.hour / 10]);
			hourOnesView.setImageDrawable(digitDrawables[this.hour % 10]);
			hourLayout2.setVisibility(GONE);
		}

		if (!is24Hour) {
			ampmView.setVisibility(VISIBLE);
			if (rawHour > 11) {
				ampmView.setImageDrawable(pmDrawable);
			} else {
				ampmView.setImageDrawable(amDrawable);
			}
		} else {
			ampmView.setVisibility(INVISIBLE);
		}

		// The AM/PM image follows rawHour even in 24-hour mode, where the view is hidden.
		if (rawHour > 11) {
			ampmView.setImageDrawable(pmDrawable);
		} else {
			ampmView.setImageDrawable(amDrawable);
		}

		if (minuteChanging) {
			minuteOffset = 0;
			minute = nextMinute;
			minuteTensView.setImageDrawable(digitDrawables[this.minute / 10]);
			minuteOnesView.setImageDrawable(digitDrawables[this.minute % 10]);
			minuteLayout2.setVisibility(GONE);
		}

		invalidate();
	}

	/**
	 * Returns -1 with no time source and 0 when the time zone is unchanged. Otherwise it returns the
	 * number of hour steps to roll. timeZone itself changes only in reset().
	 */
	public int startTransition(float offset, TimeData source) {

		if (source == null && timeSource == null) {
			return -1;
		}

		if (source != null) {
			timeSource = source;
		}

		// The target comes from the time source and is converted to 12-hour form only when that
		// mode is active. nextHour and nextMinute are updated even when 0 is returned.
		nextHour = timeSource.getHour();
		if (!is24Hour) {
			if (nextHour == 0) {
				nextHour = 12;
			} else if (nextHour > 12) {
				nextHour %= 12;
			}
		}

		nextMinute = timeSource.getMinute();

		if (offset != timeZone) {
			this.pendingTimeZone = offset;
			// Steps go straight between the two values without wrapping. For example, going from 8
			// to 3 is 5 downward steps.
			hourSteps = Math.abs(nextHour - hour);
			hourLayout2.setVisibility(VISIBLE);
			if (nextMinute != minute) {
				minuteOffset = 0;
			}
			stepCount = 0;
			scrollOffset = 0;
			minuteAnimStarted = false;
			return hourSteps;
		} else {
			return 0;
		}

	}

	// Rolls the hour digits one step per row height; minutes start rolling once value passes minuteStartRatio
	public void scrollDigits(float value) {
		// This is the pixel offset inside the current step. For example, with rowHeight 80,
		// hourSteps 5, value 0.5 and stepCount 2: 200 − 160 = 40.
		scrollOffset = (rowHeight) * hourSteps * value - stepCount
				* (rowHeight);
		// A full row crossed, or the start call with value 0, sets up the next step. Only a
		// crossing counts toward stepCount.
		if (scrollOffset >= (rowHeight) || value == 0) {
			if (value != 0)
				stepCount++;
			// The first row gets the old hour and the second row the adjacent hour, then hour
			// moves to that adjacent value. So during a step, hour already holds the value rolling
			// in. The method never calls invalidate.
			if (nextHour > hour) {
				hourTensView.setImageDrawable(digitDrawables[hour / 10]);
				hourOnesView.setImageDrawable(digitDrawables[hour % 10]);
				nextHourTensView.setImageDrawable(digitDrawables[(hour + 1) / 10]);
				nextHourOnesView.setImageDrawable(digitDrawables[(hour + 1) % 10]);
				hour++;
				while (hour >= 24) hour -= 24;
				while (hour < 0) hour += 24;
			} else if (nextHour < hour) {
				hourTensView.setImageDrawable(digitDrawables[hour / 10]);
				hourOnesView.setImageDrawable(digitDrawables[hour % 10]);
				nextHourTensView.setImageDrawable(digitDrawables[(hour - 1) / 10]);
				nextHourOnesView.setImageDrawable(digitDrawables[((hour - 1 + 24) % 24) % 10]);
				hour--;	
				if (hour >= 24) hour -= 24;
				else if (hour < 0) hour += 24;
			}
		}

		// The minute row rests until value reaches 0.6. The first call past that point sets up the
		// rows; later calls map 0.6..1 onto 0..rowHeight.
		if (nextMinute != minute && value >= minuteStartRatio) {
			if (!minuteAnimStarted) {
				minuteAnimStarted = true;
				minuteLayout2.setVisibility(VISIBLE);
				minuteTensView.setImageDrawable(digitDrawables[minute / 10]);
				minuteOnesView.setImageDrawable(digitDrawables[minute % 10]);
				nextMinuteTensView.setImageDrawable(digitDrawables[nextMinute / 10]);
				nextMinuteOnesView.setImageDrawable(digitDrawables[nextMinute % 10]);
				minuteOffset = 0;

			} else {
				// For example, value 0.8 gives (0.2 / 0.4) = 0.5, which is 40 px for an 80 px row.
				float offset = Math.min(1, Math.max(0, (value - minuteStartRatio)
						/ (1 - minuteStartRatio)));
				minuteOffset = (int) (offset * rowHeight);
			}
		} else {
			minuteOffset = 0;
		}
	}

	/**
	 * Ends a roll on the target values and adopts pendingTimeZone. timeSource must be non-null here.
	 */
	public void reset() {
		hour = nextHour;
		minute = nextMinute;
		timeZone = pendingTimeZone;
		scrollOffset = 0;
		minuteOffset = 0;

		hourTensView.setImageDrawable(digitDrawables[hour / 10]);
		hourOnesView.setImageDrawable(digitDrawables[hour % 10]);
		minuteTensView.setImageDrawable(digitDrawables[minute / 10]);
		minuteOnesView.setImageDrawable(digitDrawables[minute % 10]);
		hourLayout2.setVisibility(GONE);
		minuteLayout2.setVisibility(GONE);

		// AM/PM is taken from the source's unconverted hour, since hour may already hold the
		// 12-hour form.
		if (timeSource.getHour() > 11) {
			ampmView.setImageDrawable(pmDrawable);
		} else {
			ampmView.setImageDrawable(amDrawable);
		}

		invalidate();
	}

	@Override
	public void cleanup() {
		// Releases the ten digit drawables and the AM and PM drawables before the parent cleanup.
		for (int i = 0; i < 10; i++) {
			digitDrawables[i].clear();
		}
		amDrawable.clear();
		pmDrawable.clear();
		super.cleanup();
	}
}
