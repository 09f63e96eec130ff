package com.go.launchershell.worldclockwidget.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.go.launchershell.wordlclockwidget.handler.TimeData;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

/**
 * The analog face: an hour and a minute hand turned about the centre by the shown time. A city
 * change turns both hands from the old city's time to the new one's: forward to a city with a
 * larger offset (hours east of UTC), backward to one with a smaller offset.
 */
public class AnalogClock extends GLView {
	private static final int MINUTES_PER_DAY = 24 * 60;
	private TimeData timeSource;
	private GLDrawable hourHand;
	private GLDrawable minuteHand;
	/** Minutes since midnight that the hands show; outside 0..1439 while a turn runs. */
	private float shownMinutes;
	private float startMinutes;
	private int turnMinutes;
	/** The shown city's offset; unknown until the first setTimeZone. */
	private float timeZone = Float.NaN;
	private int centerX;
	private int centerY;
	private int hourLength;
	private int minuteLength;

	public AnalogClock(Context context) {
		super(context);
		hourHand = loadHand();
		minuteHand = loadHand();
	}

	private GLDrawable loadHand() {
		return new BitmapGLDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.tex_line));
	}

	public void setTimeSource(TimeData source) {
		timeSource = source;
	}

	public void setTime(int hour, int minute) {
		shownMinutes = hour * 60 + minute;
		invalidate();
	}

	public void setTimeZone(float offset) {
		timeZone = offset;
	}

	/**
	 * Prepares the turn from the shown time to the source's time for a city of the given offset.
	 * The turn is the difference within a day, taken backward when the offset is smaller than the
	 * shown city's (from 8 to 7 turns back one hour, not forward 23).
	 */
	public void startTransition(float offset, TimeData source) {
		if (source != null) {
			timeSource = source;
		}
		if (timeSource == null) {
			return;
		}
		startMinutes = shownMinutes;
		int target = timeSource.getHour() * 60 + timeSource.getMinute();
		turnMinutes = ((target - (int) shownMinutes) % MINUTES_PER_DAY + MINUTES_PER_DAY) % MINUTES_PER_DAY;
		if (offset < timeZone && turnMinutes != 0) {
			turnMinutes -= MINUTES_PER_DAY;
		}
	}

	/** progress runs 0..1 over the turn. */
	public void animateTransition(float progress) {
		shownMinutes = startMinutes + turnMinutes * progress;
		invalidate();
	}

	/** Ends a turn on its target time. */
	public void reset() {
		shownMinutes = ((int) (startMinutes + turnMinutes) % MINUTES_PER_DAY + MINUTES_PER_DAY) % MINUTES_PER_DAY;
		startMinutes = shownMinutes;
		turnMinutes = 0;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		int radius = Math.min(w, h) / 2;
		hourLength = radius / 2;
		minuteLength = radius * 4 / 5;
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		// The hour hand turns once in twelve hours (half a degree a minute), the minute hand once
		// an hour (six degrees a minute).
		drawHand(canvas, hourHand, shownMinutes % 720 / 2f, hourLength);
		drawHand(canvas, minuteHand, shownMinutes % 60 * 6f, minuteLength);
	}

	/**
	 * The hand lies along +x from the centre; y points up while drawing, so turning it by 90 minus
	 * the clockwise angle from twelve points it at the time.
	 */
	private void drawHand(GLCanvas canvas, GLDrawable hand, float degrees, int length) {
		int save = canvas.save();
		canvas.translate(centerX, -centerY);
		canvas.rotate(90 - degrees);
		int half = hand.getIntrinsicHeight() / 2;
		hand.setBounds(0, -half, length, half);
		hand.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	public void cleanup() {
		hourHand.clear();
		minuteHand.clear();
		super.cleanup();
	}
}
