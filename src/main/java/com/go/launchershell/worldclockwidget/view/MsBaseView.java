/*
 * Drives a 3D clock-and-label model by decoding digit, symbol, background and placeholder bitmaps
 * at construction and assigning them to numbered model slots. setTime places the hour and minute
 * digits on slots 0, 1, 3 and 4, and AM/PM or a placeholder on slot 17. setLabels renders up to
 * four label strings into bitmaps, which refreshSlots places on plates 14 to 16 according to
 * pageIndices and activeLayout. nextPage and previousPage start a rotation that onDraw advances
 * one unit per frame through applyRotation, which also swaps draw orders by angle band;
 * onAnimationFinished then commits the new layout and notifies the listener. setLabels must run
 * before paging, because pageCount stays 0 until then and the paging methods return early; cleanup
 * recycles the bitmaps held in every bitmap field.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.launchershell.common.utils.bitmap.TextBitmapUtils;
import com.elrilia.nextlauncher.widget.component.AbsMs3dView;
import com.elrilia.nextlauncher.widget.component.Ms3dModel;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

/**
 * Supplies the model in initWidget and steps its rotation from onDraw; every model change goes
 * through the inherited model field.
 */
public class MsBaseView extends AbsMs3dView {
	private Context context = null;
	/**
	 * Stored as passed to setTime, before any 12-hour reduction, so 15 stays 15 even in 12-hour
	 * mode.
	 */
	private int hour, minute;
	private Bitmap emptyHintBitmap;
	private Bitmap bgBitmap;
	private Bitmap bgLargeBitmap;

	// 小时-十位数
	private Bitmap[] hourTensBitmaps = new Bitmap[10];
	// 小时-个位数
	private Bitmap[] hourUnitsBitmaps = new Bitmap[10];
	// 分钟-十位数
	private Bitmap[] minuteTensBitmaps = new Bitmap[10];
	// 分钟-个位数
	private Bitmap[] minuteUnitsBitmaps = new Bitmap[10];
	// 符号及背景贴图
	private final int imageCount = 18;
	/**
	 * Textures handed to the model in initWidget; index i holds the drawable at resIds[i] in
	 * loadSymbolBitmaps, and its 18 entries match the length of each frame map.
	 */
	private Bitmap[] symbolBitmaps = new Bitmap[imageCount];
	// 分别表示AM,PM
	private Bitmap[] ampmBitmaps = new Bitmap[2];
	// 四个页面
	private final int stripCount = 4;
	// 显示的时间(3:23, 15:23)
	private Bitmap[] currentBitmaps = new Bitmap[stripCount];
	// 标签文字位图，常规颜色
	private Bitmap[] primaryLabelBitmaps = new Bitmap[stripCount];

	/**
	 * Same text and colour as primaryLabelBitmaps but separate bitmap objects; refreshSlots and
	 * setSlotHighlight pick one of the three arrays by layout value.
	 */
	private Bitmap[] secondaryLabelBitmaps = new Bitmap[stripCount];

	private Bitmap[] tertiaryLabelBitmaps = new Bitmap[stripCount];
	// 标签文字位图，高亮颜色
	private Bitmap[] primaryHighlightBitmaps = new Bitmap[stripCount];

	/**
	 * Highlight counterparts of the secondary and tertiary label arrays, built from the same text
	 * in the highlight colour.
	 */
	private Bitmap[] secondaryHighlightBitmaps = new Bitmap[stripCount];

	private Bitmap[] tertiaryHighlightBitmaps = new Bitmap[stripCount];

	private TickListener listener;
	/**
	 * Draw order for angles outside [20, 100), which includes the resting angles 0 and 120; it
	 * holds the same values initWidget passes at startup, so frameMapState can start at 0.
	 */
	private int[] frameMapDefault = { 13, 16, 12, 15, 11, 14, 10, 7, 8, 9, 6,
			4, 3, 2, 1, 0, 5, 17 };
	/**
	 * 旋转角度在20到60之间时使用的frame映射
	 */
	private int[] frameMapFirst = { 11, 14, 13, 16, 12, 15, 10, 7, 8, 9, 6, 4,
			3, 2, 1, 0, 5, 17 };
	/**
	 * 旋转角度在60到100之间时使用的frame映射
	 */
	private int[] frameMapSecond = { 12, 15, 11, 14, 13, 16, 10, 7, 8, 9, 6, 4,
			3, 2, 1, 0, 5, 17 };

	/**
	 * 0, 1 or 2 for the default, first or second map; applyRotation compares against it so
	 * setDrawOrder is only called when the angle crosses a band edge, e.g. 59 to 60.
	 */
	private int frameMapState = 0;
	/**
	 * Three focus positions of stepAngle each make one turn: focus 0, 1 and 2 rest at 0, 40 and
	 * 80, and 120 is treated as 0 again.
	 */
	private final int fullTurn = 120;
	private final int stepAngle = 40;
	/**
	 * Number of labels that are set, at most stripCount.
	 */
	private int pageCount;
	/**
	 * min(3, pageCount): the number of plates that show a label and the modulus for focus moves.
	 */
	private int visibleLabelCount = 0;
	/**
	 * Resting position of the plate ring, 0 to visibleLabelCount - 1.
	 */
	private int focusIndex = 0;
	private boolean is24Hour = true;
	private String[] labelTexts = new String[stripCount];
	/**
	 * Current rotation step passed to the model.
	 */
	private int rotation = 0;
	private int currentPage;
	/**
	 * [0] is the current page, [1] the next and [2] the previous, wrapped by pageCount.
	 */
	private int[] pageIndices = new int[3];
	/**
	 * Each layout maps a pageIndices position to a plate: plate activeLayout[i] + 14 shows page
	 * pageIndices[i]; the three layouts are the rotations of {0, 1, 2} used for focus 0, 1 and 2.
	 */
	private int[] layoutPrimary = { 0, 1, 2 };
	private int[] layoutSecondary = { 1, 2, 0 };
	private int[] layoutTertiary = { 2, 0, 1 };
	private int[] activeLayout = layoutPrimary;
	/**
	 * Separate bitmaps decoded from one drawable: 0 to 2 fill slots 14 to 16 when no label is
	 * there, 3 fills slot 17 in 24-hour mode.
	 */
	private Bitmap placeholderBitmap0;
	private Bitmap placeholderBitmap1;
	private Bitmap placeholderBitmap2;
	private Bitmap placeholderBitmap3;
	/**
	 * Plate slot that setSlotProgress drives; -1 until nextPage or previousPage runs with more
	 * than three pages.
	 */
	private int focusSlot = -1;
	private String[] labels;
	/**
	 * Where stepAnimation stops, and which focus onAnimationFinished commits; both set by
	 * animateToIndex.
	 */
	private int targetRotation;
	private int targetIndex;
	private boolean animating = false;
	
	public MsBaseView(Context context) {
		this(context, null);
		initWidget();
	}

	public MsBaseView(Context context, AttributeSet attr) {
		this(context, attr, 0);
		initWidget();
	}

	public MsBaseView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// loadBitmaps reads this field, so it is set before the loaders run.
		this.context = context;
		loadBitmaps();
		loadDigitBitmaps(context);
		initWidget();
	}

	/**
	 * Decodes the two backgrounds, the four placeholders and the text hint, each only when missing
	 * or recycled, so a repeat call reloads only what was freed.
	 */
	private void loadBitmaps() {
		// 加载背景图
		if (bgLargeBitmap == null || bgLargeBitmap.isRecycled()) {
			bgLargeBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mode_7_l);
		}
		if (bgBitmap == null || bgBitmap.isRecycled()) {
			bgBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.mode_7);
		}
		// 加载placeholder
		if (placeholderBitmap0 == null || placeholderBitmap0.isRecycled()) {
			placeholderBitmap0 = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.mode_6);
		}
		if (placeholderBitmap3 == null || placeholderBitmap3.isRecycled()) {
			placeholderBitmap3 = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.mode_6);
		}
		if (placeholderBitmap1 == null || placeholderBitmap1.isRecycled()) {
			placeholderBitmap1 = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.mode_6);
		}
		if (placeholderBitmap2 == null || placeholderBitmap2.isRecycled()) {
			placeholderBitmap2 = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.mode_6);
		}
		// 加载空条目的渲染提示
		String clickToAddText = context
				.getString(R.string.click_to_add_33);
		if (emptyHintBitmap == null || emptyHintBitmap.isRecycled()) {
			// The hint uses the same colour value as the unhighlighted labels in setLabels.
			emptyHintBitmap = TextBitmapUtils.createTextBitmap(context, clickToAddText, -13355980);
		}
	}

	public void setListener(TickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onInit() {
	}

	private void initWidget() {
		// Builds the model from the S02.ms3d asset, hands it the 18 symbol textures and a starting
		// draw order equal to frameMapDefault, matching frameMapState 0.
		model = new Ms3dModel(this, "S02.ms3d", false);
		int[] frameMap0 = { 13, 16, 12, 15, 11, 14, 10, 7, 8, 9, 6, 4, 3, 2,
				1, 00, 5, 17 };
		loadSymbolBitmaps();
		model.setBitmaps(symbolBitmaps);
		model.setDrawOrder(frameMap0);
	}

	private void loadSymbolBitmaps() {
		int[] resIds = { R.drawable.num0, R.drawable.num1, R.drawable.maohao,
				R.drawable.num0, R.drawable.num1, R.drawable.mode_6,
				R.drawable.mode_7, R.drawable.tick_full, R.drawable.mode_9,
				R.drawable.mode_10, R.drawable.mode_11, R.drawable.mode_12,
				R.drawable.mode_12, R.drawable.mode_12, R.drawable.mode_6,
				R.drawable.mode_6, R.drawable.mode_6, R.drawable.am };

		for (int index = 0; index < imageCount; index++) {
			// Decodes through getContext() rather than the context field; each index is decoded
			// only if null or recycled.
			if (symbolBitmaps[index] == null || symbolBitmaps[index].isRecycled()) {
				symbolBitmaps[index] = BitmapFactory.decodeResource(
						getContext().getResources(), resIds[index]);
			}
		}
	}

	public void setSecond(int s) {
		// Accepts 0 to 60 inclusive; anything else is dropped without touching the model.
		if (s < 0 || s > 60) {
			return;
		}
		model.setSecond(s);
	}

	/**
	 * Passes the animation progress to the focused slot; nothing happens
	 * while no slot is focused.
	 * 
	 * @param slotIndex
	 *            Not used; the focused slot is taken instead.
	 * @param progress
	 *            The animation progress.
	 */
	public void setSlotProgress(int slotIndex, float progress) {
		// focusSlot only ever holds -1 or a plate slot 14 to 16, so a value below 14 means paging
		// has not yet set a focus.
		if (focusSlot < 14) {
			return;
		}
		model.setSlotProgress(focusSlot, progress);
	}

	public void setTime(int hour, int minute, boolean is24Hour) {
		this.hour = hour;
		this.minute = minute;

		// ap is 1 before noon and 0 from 12:00 on; slot 17 then shows ampmBitmaps[0], decoded from
		// R.drawable.am, for 1 and ampmBitmaps[1], from R.drawable.pm, for 0.
		int ap = 1;
		if (hour >= 12) {
			ap = 0;
		} else {
			ap = 1;
		}

		// Only hours above 12 are reduced, so 12 stays 12 and 0 stays 0 in 12-hour mode; e.g.
		// 15:07 becomes 3:07, giving digits 0, 3, 0 and 7.
		if (!is24Hour && hour > 12) {
			hour = hour % 12;
		}

		int hTensIndex = hour / 10;
		int hUnitsIndex = hour % 10;
		int mTensIndex = minute / 10;
		int mUnitsIndex = minute % 10;

		// currentBitmaps caches the bitmap last sent for each digit, compared by reference, so the
		// model is updated only when a digit changes; hour and minute must be 0 to 99 or the array
		// index fails.
		if (currentBitmaps[0] != hourTensBitmaps[hTensIndex]) {
			currentBitmaps[0] = hourTensBitmaps[hTensIndex];
			model.setSlotBitmap(0, hourTensBitmaps[hTensIndex]);
		}

		if (currentBitmaps[1] != hourUnitsBitmaps[hUnitsIndex]) {
			currentBitmaps[1] = hourUnitsBitmaps[hUnitsIndex];
			model.setSlotBitmap(1, hourUnitsBitmaps[hUnitsIndex]);
		}
		if (currentBitmaps[2] != minuteTensBitmaps[mTensIndex]) {
			currentBitmaps[2] = minuteTensBitmaps[mTensIndex];
			// Minute digits go to model slots 3 and 4; slot 2 keeps the texture it got from
			// symbolBitmaps, which setTime never replaces.
			model.setSlotBitmap(3, minuteTensBitmaps[mTensIndex]);
		}

		if (currentBitmaps[3] != minuteUnitsBitmaps[mUnitsIndex]) {
			currentBitmaps[3] = minuteUnitsBitmaps[mUnitsIndex];
			model.setSlotBitmap(4, minuteUnitsBitmaps[mUnitsIndex]);
		}

		if (!is24Hour) {
			if (ap != 0) {
				model.setSlotBitmap(17, ampmBitmaps[0]);
			} else {
				model.setSlotBitmap(17, ampmBitmaps[1]);
			}
		} else {
			model.setSlotBitmap(17, placeholderBitmap3);
		}

		this.is24Hour = is24Hour;
		invalidate();
	}

	private void loadDigitBitmaps(Context context) {

		int[] resIds = { R.drawable.num0, R.drawable.num1, R.drawable.num2,
				R.drawable.num3, R.drawable.num4, R.drawable.num5,
				R.drawable.num6, R.drawable.num7, R.drawable.num8,
				R.drawable.num9 };

		// Each of the four digit positions gets its own ten bitmaps from num0 to num9, so the same
		// digit in two positions is two separate objects.
		for (int index = 0; index < 10; index++) {
			if (hourTensBitmaps[index] == null
					|| hourTensBitmaps[index].isRecycled()) {
				hourTensBitmaps[index] = BitmapFactory.decodeResource(
						context.getResources(), resIds[index]);
			}
		}
		for (int index = 0; index < 10; index++) {
			if (hourUnitsBitmaps[index] == null
					|| hourUnitsBitmaps[index].isRecycled()) {
				hourUnitsBitmaps[index] = BitmapFactory.decodeResource(
						context.getResources(), resIds[index]);
			}
		}
		for (int index = 0; index < 10; index++) {
			if (minuteTensBitmaps[index] == null
					|| minuteTensBitmaps[index].isRecycled()) {
				minuteTensBitmaps[index] = BitmapFactory.decodeResource(
						context.getResources(), resIds[index]);
			}
		}
		for (int index = 0; index < 10; index++) {
			if (minuteUnitsBitmaps[index] == null
					|| minuteUnitsBitmaps[index].isRecycled()) {
				minuteUnitsBitmaps[index] = BitmapFactory.decodeResource(
						context.getResources(), resIds[index]);
			}
		}

		if (ampmBitmaps[0] == null || ampmBitmaps[0].isRecycled()) {
			ampmBitmaps[0] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.am);
		}

		if (ampmBitmaps[1] == null || ampmBitmaps[1].isRecycled()) {
			ampmBitmaps[1] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.pm);
		}

	}

	/**
	 * Sets the array of labels to be displayed.
	 * 
	 * @param labels
	 *            The array of strings to use as labels for the plates.
	 */
	public void setLabels(String[] labels) {
		// Clean up old label bitmaps before setting new ones.
		recycleLabelBitmaps();
		this.labels = labels;
		// With no labels, slot 14 shows the click-to-add hint, recreated if cleanup recycled it;
		// the loop below then runs zero times and pageCount becomes 0.
		if (labels == null || labels.length == 0) {
			// If no labels are provided, show an "empty" hint.
			if (emptyHintBitmap == null || emptyHintBitmap.isRecycled()) {
				String clickToAddText = context
						.getString(R.string.click_to_add_33);
				emptyHintBitmap = TextBitmapUtils.createTextBitmap(context, clickToAddText,
						-13355980);
			}
			model.setSlotBitmap(14, emptyHintBitmap);
		}

		// Create bitmaps for the new labels, ensuring we don't exceed the max.
		final int max = labels == null ? 0 : Math.min(stripCount, labels.length);
		for (int i = 0; i < max; i++) {
			this.labelTexts[i] = labels[i];
			// Six bitmaps per label: three in the normal colour and three in the highlight colour.
			this.primaryLabelBitmaps[i] = TextBitmapUtils.createTextBitmap(context,
					labels[i], -13355980);
			this.secondaryLabelBitmaps[i] = TextBitmapUtils.createTextBitmap(context,
					labels[i], -13355980);
			this.tertiaryLabelBitmaps[i] = TextBitmapUtils.createTextBitmap(context,
					labels[i], -13355980);
			this.primaryHighlightBitmaps[i] = TextBitmapUtils.createTextBitmap(context,
					labels[i], -16737946);
			this.secondaryHighlightBitmaps[i] = TextBitmapUtils.createTextBitmap(context,
					labels[i], -16737946);
			this.tertiaryHighlightBitmaps[i] = TextBitmapUtils.createTextBitmap(context,
					labels[i], -16737946);
		}

		this.pageCount = max;
		// The number of visible items is the number of pages, up to a max of 3.
		this.visibleLabelCount = Math.min(3, max);
		// The new bitmaps reach the plates only when refreshSlots runs, for example through
		// setCurrentPage.
		invalidate();
	}

	/**
	 * Recycles all label bitmaps to free up memory.
	 */
	private void recycleLabelBitmaps() {
		// Entries stay in the arrays after recycling, and the isRecycled check keeps a repeat call
		// from recycling a bitmap twice.
		for (int i = 0; i < primaryLabelBitmaps.length; i++) {
			if (primaryLabelBitmaps[i] != null
					&& !primaryLabelBitmaps[i].isRecycled()) {
				primaryLabelBitmaps[i].recycle();
			}
		}
		for (int i = 0; i < secondaryLabelBitmaps.length; i++) {
			if (secondaryLabelBitmaps[i] != null
					&& !secondaryLabelBitmaps[i].isRecycled()) {
				secondaryLabelBitmaps[i].recycle();
			}
		}
		for (int i = 0; i < tertiaryLabelBitmaps.length; i++) {
			if (tertiaryLabelBitmaps[i] != null
					&& !tertiaryLabelBitmaps[i].isRecycled()) {
				tertiaryLabelBitmaps[i].recycle();
			}
		}
		for (int i = 0; i < primaryHighlightBitmaps.length; i++) {
			if (primaryHighlightBitmaps[i] != null
					&& !primaryHighlightBitmaps[i].isRecycled()) {
				primaryHighlightBitmaps[i].recycle();
			}
		}
		for (int i = 0; i < secondaryHighlightBitmaps.length; i++) {
			if (secondaryHighlightBitmaps[i] != null
					&& !secondaryHighlightBitmaps[i].isRecycled()) {
				secondaryHighlightBitmaps[i].recycle();
			}
		}
		for (int i = 0; i < tertiaryHighlightBitmaps.length; i++) {
			if (tertiaryHighlightBitmaps[i] != null
					&& !tertiaryHighlightBitmaps[i].isRecycled()) {
				tertiaryHighlightBitmaps[i].recycle();
			}
		}
	}

	/**
	 * Sets the currently active page.
	 * 
	 * @param page
	 *            The zero-based index of the page to display.
	 */
	public void setCurrentPage(int page) {
		// Needs at least one label; with pageCount 0 the modulo in updatePageIndices would divide
		// by zero.
		if (pageCount < 1) {
			return;
		}
		currentPage = page;
		// Jumps straight to rotation 0, focus index 0 and the first layout without animating.
		activeLayout = layoutPrimary;
		focusIndex = 0;

		// Restores the default draw order and model progress, but applyRotation returns early when
		// rotation is already 0.
		applyRotation(0);
		updatePageIndices(page);
		refreshSlots();
	}

	private void updatePageIndices(int page) {
		currentPage = page;
		pageIndices[0] = page;
		// Adding pageCount before % keeps the result non-negative; with 4 pages and page 0 the
		// indices are {0, 1, 3}, and with 1 page {0, 0, 0}.
		pageIndices[1] = (page + 1 + pageCount) % pageCount;
		pageIndices[2] = (page - 1 + pageCount) % pageCount;
	}

	public void refreshSlots() {
		// All three plates get their placeholder first; the blocks below then overwrite the plates
		// that have a label.
		model.setSlotBitmap(14, placeholderBitmap0);
		model.setSlotBitmap(15, placeholderBitmap1);
		model.setSlotBitmap(16, placeholderBitmap2);

		// Position i uses plate activeLayout[i] + 14 and page pageIndices[i], with the label array
		// chosen by activeLayout[0]; e.g. layoutSecondary {1, 2, 0} and pageIndices {2, 3, 1} put
		// secondaryLabelBitmaps[2] on 15, [3] on 16 and [1] on 14.
		if (visibleLabelCount > 0) {
			if (activeLayout[0] == 0) {
				model.setSlotBitmap(activeLayout[0] + 14,
						primaryLabelBitmaps[pageIndices[0]]);
			} else if (activeLayout[0] == 1) {
				model.setSlotBitmap(activeLayout[0] + 14,
						secondaryLabelBitmaps[pageIndices[0]]);
			} else {
				model.setSlotBitmap(activeLayout[0] + 14,
						tertiaryLabelBitmaps[pageIndices[0]]);
			}
		} else {
			if (activeLayout[0] == 0) {
				model.setSlotBitmap(activeLayout[0] + 14, placeholderBitmap0);
			} else if (activeLayout[0] == 1) {
				model.setSlotBitmap(activeLayout[0] + 14, placeholderBitmap1);
			} else {
				model.setSlotBitmap(activeLayout[0] + 14, placeholderBitmap2);
			}
		}

		// Positions past visibleLabelCount keep a placeholder, so with two labels the plate at
		// activeLayout[2] + 14 stays unlabelled.
		if (visibleLabelCount > 1) {
			if (activeLayout[0] == 0) {
				model.setSlotBitmap(activeLayout[1] + 14,
						primaryLabelBitmaps[pageIndices[1]]);
			} else if (activeLayout[0] == 1) {
				model.setSlotBitmap(activeLayout[1] + 14,
						secondaryLabelBitmaps[pageIndices[1]]);
			} else {
				model.setSlotBitmap(activeLayout[1] + 14,
						tertiaryLabelBitmaps[pageIndices[1]]);
			}
		} else {
			if (activeLayout[1] == 0) {
				model.setSlotBitmap(activeLayout[1] + 14, placeholderBitmap0);
			} else if (activeLayout[1] == 1) {
				model.setSlotBitmap(activeLayout[1] + 14, placeholderBitmap1);
			} else {
				model.setSlotBitmap(activeLayout[1] + 14, placeholderBitmap2);
			}
		}

		if (visibleLabelCount > 2) {
			if (activeLayout[0] == 0) {
				model.setSlotBitmap(activeLayout[2] + 14,
						primaryLabelBitmaps[pageIndices[2]]);
			} else if (activeLayout[0] == 1) {
				model.setSlotBitmap(activeLayout[2] + 14,
						secondaryLabelBitmaps[pageIndices[2]]);
			} else {
				model.setSlotBitmap(activeLayout[2] + 14,
						tertiaryLabelBitmaps[pageIndices[2]]);
			}
		} else {
			if (activeLayout[2] == 0) {
				model.setSlotBitmap(activeLayout[2] + 14, placeholderBitmap0);
			} else if (activeLayout[2] == 1) {
				model.setSlotBitmap(activeLayout[2] + 14, placeholderBitmap1);
			} else {
				model.setSlotBitmap(activeLayout[2] + 14, placeholderBitmap2);
			}
		}
	}

	public void setBackgroundMode(boolean isLargeWeather) {
		if (isLargeWeather) {
			// Slot 6 starts with the mode_7 symbol texture; this swaps between the large and
			// normal backgrounds without decoding again.
			model.setSlotBitmap(6, bgLargeBitmap);
		} else {
			model.setSlotBitmap(6, bgBitmap);
		}
	}

	public void setSlotHighlight(int slotIndex, boolean useHighlight) {
		// With one page only slot 14 carries a label, so slotIndex 0 is the only value acted on.
		if (pageCount == 1 && slotIndex == 0) {
			if (useHighlight) {
				model.setSlotBitmap(14, primaryHighlightBitmaps[0]);
			} else {
				model.setSlotBitmap(14, primaryLabelBitmaps[0]);
			}
			return;
		}

		if (pageCount == 2) {
			// onAnimationFinished updates activeLayout only for three or more pages, so with two
			// pages it is derived here from focusIndex before use.
			if (focusIndex == 0) {
				activeLayout = layoutPrimary;
			} else if (focusIndex == 1) {
				activeLayout = layoutSecondary;
			} else if (focusIndex == 2) {
				activeLayout = layoutTertiary;
			}

			// Plates 14 and 15 are the ones setCurrentPage labels for two pages; a position mapped
			// to plate 16 changes nothing.
			if (activeLayout[slotIndex] < 2) {
				if (useHighlight) {
					if (activeLayout[slotIndex] == 0) {
						model.setSlotBitmap(activeLayout[slotIndex] + 14,
								primaryHighlightBitmaps[pageIndices[slotIndex]]);
					} else if (activeLayout[slotIndex] == 1) {
						model.setSlotBitmap(activeLayout[slotIndex] + 14,
								secondaryHighlightBitmaps[pageIndices[slotIndex]]);
					} else {
						model.setSlotBitmap(activeLayout[slotIndex] + 14,
								tertiaryHighlightBitmaps[pageIndices[slotIndex]]);
					}
				} else {
					if (activeLayout[slotIndex] == 0) {
						model.setSlotBitmap(activeLayout[slotIndex] + 14,
								primaryLabelBitmaps[pageIndices[slotIndex]]);
					} else if (activeLayout[slotIndex] == 1) {
						model.setSlotBitmap(activeLayout[slotIndex] + 14,
								secondaryLabelBitmaps[pageIndices[slotIndex]]);
					} else {
						model.setSlotBitmap(activeLayout[slotIndex] + 14,
								tertiaryLabelBitmaps[pageIndices[slotIndex]]);
					}
				}
			}
			return;
		}

		if (pageCount == 4 || pageCount == 3) {
			// The loop only confirms that slotIndex is one of the plates in use; the bitmap is
			// then chosen by activeLayout[slotIndex] and pageIndices[slotIndex]. An unmatched
			// slotIndex, and any other pageCount, leave the model unchanged.
			for (int i = 0; i < visibleLabelCount; i++) {
				if (activeLayout[i] == slotIndex) {
					if (useHighlight) {
						if (activeLayout[slotIndex] == 0) {
							model.setSlotBitmap(activeLayout[slotIndex]
									+ 14,
									primaryHighlightBitmaps[pageIndices[slotIndex]]);
						} else if (activeLayout[slotIndex] == 1) {
							model.setSlotBitmap(activeLayout[slotIndex]
									+ 14,
									secondaryHighlightBitmaps[pageIndices[slotIndex]]);
						} else {
							model.setSlotBitmap(activeLayout[slotIndex]
									+ 14,
									tertiaryHighlightBitmaps[pageIndices[slotIndex]]);
						}
					} else {
						if (activeLayout[slotIndex] == 0) {
							model.setSlotBitmap(activeLayout[slotIndex]
									+ 14,
									primaryLabelBitmaps[pageIndices[slotIndex]]);
						} else if (activeLayout[slotIndex] == 1) {
							model.setSlotBitmap(activeLayout[slotIndex]
									+ 14,
									secondaryLabelBitmaps[pageIndices[slotIndex]]);
						} else {
							model.setSlotBitmap(activeLayout[slotIndex]
									+ 14,
									tertiaryLabelBitmaps[pageIndices[slotIndex]]);
						}
					}
					return;
				}
			}
		}
	}

	/**
	 * next page
	 */
	public void nextPage() {
		// Fewer than two pages leaves nothing to rotate to, and pageCount 0 would break the
		// modulo.
		if (pageCount < 2) {
			return;
		}
		// The page advances by one while the focus moves one position mod visibleLabelCount; e.g.
		// with 4 pages, page 3 and focus 2 become page 0 and focus 0.
		updatePageIndices((currentPage + 1 + pageCount) % pageCount);
		animateToIndex((focusIndex + 1 + visibleLabelCount)
				% visibleLabelCount);

		// Read before the animation ends, so it reflects the starting layout; with layoutPrimary
		// this gives plate 16.
		if (pageCount > 3) {
			focusSlot = activeLayout[2] + 14;
		}
	}

	/**
	 * reapply the focus state to the current view.
	 */
	public void reapplyFocus() {
		// When no animation is running, rotation already equals the target, so the next frame
		// finishes at once and still notifies the listener.
		animateToIndex(focusIndex);
	}

	/**
	 * previous page
	 */
	public void previousPage() {
		if (pageCount < 2) {
			return;
		}
		// E.g. with 3 pages, page 0 and focus 0 become page 2 and focus 2; that pair triggers the
		// rotation jump to 120 in animateToIndex.
		updatePageIndices((currentPage - 1 + pageCount) % pageCount);
		animateToIndex((focusIndex - 1 + visibleLabelCount)
				% visibleLabelCount);

		if (pageCount > 3) {
			focusSlot = activeLayout[1] + 14;
		}
	}

	/**
	 * Initiates an animation to the target focus index.
	 * 
	 * @param targetIndex
	 *            The destination index for the plate rotation.
	 */
	private void animateToIndex(int targetIndex) {

		// Moving from focus 2 (rotation 80 or more) to focus 0 continues forward to 120 instead of
		// back to 0; onAnimationFinished then wraps 120 to 0.
		if (rotation >= 80 && targetIndex == 0) {
			targetRotation = fullTurn;
		} else if (rotation == 0 && targetIndex == 2) {
			// Moving from 0 to focus 2 goes backward from 120 to 80; the draw order needs no
			// update because 0 and 120 both fall in the default band.
			rotation = fullTurn;
			targetRotation = targetIndex * stepAngle;
		} else {
			targetRotation = targetIndex * stepAngle;
		}
		this.targetIndex = targetIndex;
		// onDraw steps the animation only while this flag is set, and invalidate schedules the
		// first frame.
		animating = true;
		invalidate();
	}

	/**
	 * Performs a single frame of the plate rotation animation.
	 */
	private void stepAnimation() {
		// Rotation moves one unit per frame toward the target; e.g. 0 to 40 takes 40 stepped
		// frames and one more frame to finish.
		if (rotation == targetRotation) {
			onAnimationFinished();
			return;
		}

		if (targetRotation > rotation) {
			applyRotation(rotation + 1);
		} else {
			applyRotation(rotation - 1);
		}
		invalidate();
	}

	private void applyRotation(int newRotation) {
		// Equal values are skipped, so the draw order and model progress are pushed only on a real
		// change.
		if (newRotation == this.rotation)
			return;
		this.rotation = newRotation;
		// Angles 20 to 59 use frameMapFirst, 60 to 99 use frameMapSecond, and all others,
		// including 0 to 19 and 100 to 120, use the default order.
		if (this.rotation >= 20 && this.rotation < 60) {
			if (frameMapState != 1) {
				frameMapState = 1;
				model.setDrawOrder(frameMapFirst);
			}
		} else if (this.rotation >= 60 && this.rotation < 100) {
			if (frameMapState != 2) {
				frameMapState = 2;
				model.setDrawOrder(frameMapSecond);
			}
		} else {
			if (frameMapState != 0) {
				frameMapState = 0;
				model.setDrawOrder(frameMapDefault);
			}
		}
		model.setProgress(this.rotation);
		invalidate();
	}

	/**
	 * Cleans up state after a rotation animation finishes.
	 */
	private void onAnimationFinished() {
		animating = false;

		// Wrapping 120 to 0 keeps the resting angle at 0, 40 or 80, which the rotation == 0 test
		// in animateToIndex relies on.
		if (rotation == fullTurn) {
			rotation = 0;
		}
		model.setProgress(rotation);

		// Three or more pages get the layout for the new focus; the plates are refilled here only
		// for exactly three pages.
		if (pageCount >= 3) {
			if (targetIndex == 0) {
				activeLayout = layoutPrimary;
			} else if (targetIndex == 1) {
				activeLayout = layoutSecondary;
			} else if (targetIndex == 2) {
				activeLayout = layoutTertiary;
			}
			if (pageCount != 4) {
				refreshSlots();
			}
		}

		// focusIndex changes only here, after the rotation settles, so paging calls made during an
		// animation compute from the old focus.
		focusIndex = targetIndex;
		if (listener != null) {
			listener.onTick();
		}
		invalidate();
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		// Advancing before super.onDraw means each frame renders the rotation just applied.
		if (animating) {
			stepAnimation();
		}
		super.onDraw(canvas);
	}

	/**
	 * Returns true if a rotation animation is currently in progress.
	 */
	public boolean isAnimating() {
		return animating;
	}

	/**
	 * Returns the total number of pages configured.
	 */
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public void cleanup() {

		// 显示的时间(3:23, 15:23)
		for (int i = 0; i < stripCount; i++) {
			// currentBitmaps only references digit bitmaps, and the isRecycled checks keep them
			// from being recycled twice when the digit arrays are freed below.
			if (currentBitmaps[i] != null && !currentBitmaps[i].isRecycled()) {
				currentBitmaps[i].recycle();
			}

		}

		// 标签文字位图
		for (int i = 0; i < stripCount; i++) {
			if (primaryLabelBitmaps[i] != null
					&& !primaryLabelBitmaps[i].isRecycled()) {
				primaryLabelBitmaps[i].recycle();
			}
			if (secondaryLabelBitmaps[i] != null
					&& !secondaryLabelBitmaps[i].isRecycled()) {
				secondaryLabelBitmaps[i].recycle();
			}
			if (tertiaryLabelBitmaps[i] != null
					&& !tertiaryLabelBitmaps[i].isRecycled()) {
				tertiaryLabelBitmaps[i].recycle();
			}

			if (primaryHighlightBitmaps[i] != null
					&& !primaryHighlightBitmaps[i].isRecycled()) {
				primaryHighlightBitmaps[i].recycle();
			}
			if (secondaryHighlightBitmaps[i] != null
					&& !secondaryHighlightBitmaps[i].isRecycled()) {
				secondaryHighlightBitmaps[i].recycle();
			}
			if (tertiaryHighlightBitmaps[i] != null
					&& !tertiaryHighlightBitmaps[i].isRecycled()) {
				tertiaryHighlightBitmaps[i].recycle();
			}
		}

		for (int i = 0; i < 10; i++) {
			if (hourTensBitmaps[i] != null && !hourTensBitmaps[i].isRecycled()) {
				hourTensBitmaps[i].recycle();
			}
			if (hourUnitsBitmaps[i] != null && !hourUnitsBitmaps[i].isRecycled()) {
				hourUnitsBitmaps[i].recycle();
			}
			if (minuteTensBitmaps[i] != null && !minuteTensBitmaps[i].isRecycled()) {
				minuteTensBitmaps[i].recycle();
			}
			if (minuteUnitsBitmaps[i] != null && !minuteUnitsBitmaps[i].isRecycled()) {
				minuteUnitsBitmaps[i].recycle();
			}
		}

		for (int i = 0; i < 2; i++) {
			if (ampmBitmaps[i] != null && !ampmBitmaps[i].isRecycled()) {
				ampmBitmaps[i].recycle();
			}
		}
		// 回收空条目的渲染提示
		if (emptyHintBitmap != null && !emptyHintBitmap.isRecycled()) {
			emptyHintBitmap.recycle();
		}
		// 回收背景图
		if (bgLargeBitmap != null && !bgLargeBitmap.isRecycled()) {
			bgLargeBitmap.recycle();
		}
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
		}
		// 回收placeholder
		if (placeholderBitmap0 != null && !placeholderBitmap0.isRecycled()) {
			placeholderBitmap0.recycle();
		}
		if (placeholderBitmap1 != null && !placeholderBitmap1.isRecycled()) {
			placeholderBitmap1.recycle();
		}
		if (placeholderBitmap2 != null && !placeholderBitmap2.isRecycled()) {
			placeholderBitmap2.recycle();
		}
		if (placeholderBitmap3 != null && !placeholderBitmap3.isRecycled()) {
			placeholderBitmap3.recycle();
		}

		// 回收符号及背景贴图
		for (int i = 0; i < symbolBitmaps.length; i++) {
			if (symbolBitmaps[i] != null && !symbolBitmaps[i].isRecycled()) {
				symbolBitmaps[i].recycle();
			}
		}
		// The superclass cleanup runs last, after the bitmaps given to the model have been
		// recycled.
		super.cleanup();
	}
}
