/*
 * Shows a clock and up to four text labels through a 3D model with eighteen bitmap slots. Slots 0,
 * 1, 3 and 4 hold the hour and minute digits, slot 2 the colon image, slot 17 the AM, PM or
 * 24-hour image, and slots 14 to 16 three plates that carry labels; the other slots hold fixed
 * resource images. setTime, setLargeMode and setLabels swap single slots or caches, and
 * refreshSlots places the label bitmaps. moveNext and movePrevious start a turn that onDraw
 * advances one progress unit per frame until finishAnimation settles the page, picks a new slot
 * order and notifies the listener. Bitmaps are held through SoftReference fields and maps, rebuilt
 * when a reference has been cleared, and recycled in cleanup.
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
import com.elrilia.nextlauncher.widget.component.Ms3dModelCallback;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 由外部指定时间并在内部更新显示的世界时钟View
 */
public class SoftMsBaseView extends AbsMs3dView implements Ms3dModelCallback {

    /**
     * Soft references let the collector reclaim these shared bitmaps; ensureBitmaps, setLargeMode,
     * setTime and resolveBitmap decode the drawable again when a reference is null, cleared or
     * holds a recycled bitmap, and cleanup recycles whatever is still alive.
     */
    private SoftReference largeMode7 ;
	private SoftReference mode7 ;
	/**
	 * The plate images for plates 0, 1 and 2 (slots 14, 15 and 16) that refreshSlots puts on a
	 * plate with no label; ensureBitmaps decodes each one separately from the same drawable.
	 */
	private SoftReference stateZeroBitmap ;
	private SoftReference stateOneBitmap ;
	private SoftReference stateTwoBitmap ;
	/**
	 * mode24hBitmap fills slot 17 in 24-hour mode; hintBitmap is the rendered hint text that goes
	 * into slot 14 when there are no labels and when frames are rebuilt.
	 */
	private SoftReference mode24hBitmap ;
	private SoftReference hintBitmap ;
    
    /**
     * Each digit map is keyed by digit value 0 to 9; preloadDigits decodes a separate set for
     * every map, so a tens slot and a units slot showing the same digit take their bitmaps from
     * different maps.
     */
    private HashMap hourTensCache = new HashMap();       // 缓存小时数字十位的Bitmap
    private HashMap hourUnitsCache = new HashMap();      // 缓存小时数字个位的Bitmap
    private HashMap minuteTensCache = new HashMap();     // 缓存分钟数字十位的Bitmap
    private HashMap minuteUnitsCache = new HashMap();    // 缓存分钟数字个位的Bitmap
    /**
     * Keyed by label index 0 to 3. refreshSlots picks one of the three shade maps by the front
     * plate and uses it for every position, while setPlateLabel picks by the plate of the pressed
     * label.
     */
    private HashMap labelCacheDark = new HashMap();     // label缓存
    private HashMap labelCacheMid = new HashMap();     // label缓存
    private HashMap labelCacheLight = new HashMap();     // label缓存
    
    /**
     * Same keys as the plain maps; setPlateLabel and setItemPressed read them only while a label
     * is pressed.
     */
    private HashMap accentLabelCacheDark = new HashMap();     // 高亮色label缓存
    private HashMap accentLabelCacheMid = new HashMap();     // 高亮色label缓存
    private HashMap accentLabelCacheLight = new HashMap();     // 高亮色label缓存
    /**
     * Keyed by state, 0 for am and 1 for pm; getMeridiemBitmap may also add key 2.
     */
    private HashMap meridiemCache = new HashMap();       // 缓存上下午AM/PM的Bitmap
    /**
     * Slot indices of the model run from 0 to 17.
     */
    private final int slotCount = 18;
    /**
     * A draw order hands the model a permutation of all 18 slots. The three arrays share their
     * last twelve entries and differ only in how the pairs (11,14), (12,15) and (13,16) are
     * ordered, each icon slot listed just before the plate slot three above it. This one is used
     * while progress is below 20 or at 100 and above.
     */
    private int[] frameOrderDefault = new int[] {
            13,
            16,
            12,
            15,
            11,
            14,
            10,
            7,
            8,
            9,
            6,
            4,
            3,
            2,
            1,
            0,
            5,
            17
    };
    /**
     * Used for progress 20 to 59: pair (11,14) first, then (13,16), then (12,15).
     */
    private int[] frameOrderFirst = new int[]{
            11,
            14,
            13,
            16,
            12,
            15,
            10,
            7,
            8,
            9,
            6,
            4,
            3,
            2,
            1,
            0,
            5,
            17
    };
    /**
     * Used for progress 60 to 99: pair (12,15) first, then (11,14), then (13,16).
     */
    private int[] frameOrderSecond = new int[]{
            12,
            15,
            11,
            14,
            13,
            16,
            10,
            7,
            8,
            9,
            6,
            4,
            3,
            2,
            1,
            0,
            5,
            17
    
    };
    
    /**
     * Records which order the model holds (0 default, 1 first, 2 second), so setProgressValue
     * calls setDrawOrder only when progress crosses into another band. It starts at 0 to match
     * initAnimation.
     */
    private int frameOrderMode = 0;
    
    /**
     * Indexed by digit value; preloadDigits reads it, while getDigitBitmap builds its own copy of
     * the same list.
     */
    int[] digitResIds = new int[] {
            R.drawable.num0, R.drawable.num1, R.drawable.num2, R.drawable.num3,
            R.drawable.num4, R.drawable.num5, R.drawable.num6, R.drawable.num7,
            R.drawable.num8, R.drawable.num9
    };

	/**
	 * Assigned before initAnimation and ensureBitmaps run; ensureBitmaps, setLabels,
	 * getLabelBitmap and the AM/PM decoding in setTime read this field rather than getContext().
	 */
	private Context context;
	//animation
	private final int maxProgress = 120;
	/**
	 * Progress units per page: page p rests at p * 40, and maxProgress 120 spans three pages and
	 * is the same position as 0.
	 */
	private final int stepSize = 40;
	/**
	 * Number of plates in use, min(3, labelCount). It is also the modulus for page numbers in
	 * moveNext and movePrevious, which return for fewer than two labels, so that modulus is never
	 * taken with 0.
	 */
	private int visibleCount = 0;
	/**
	 * Page the strip rests on, 0 to 2; only finishAnimation and selectItem change it.
	 */
	private int pageIndex = 0;
	/**
	 * Number of labels accepted by the last setLabels call, 0 to maxLabels.
	 */
	private int labelCount = 0;
	private final int maxLabels = 4;
	/**
	 * Fixed length of four; setLabels overwrites only the first labelCount entries.
	 */
	private String[] labels = new String[maxLabels];
	private int progress = 0;   //滚动的总长的一个递增变量
	private int[] displayIndices = new int[3];      // 记录屏上3个位置对应的label索引
	/**
	 * A slot order maps screen position (0 selected, 1 next, 2 previous) to a plate, and plate p
	 * is model slot p + 14. Each array rotates the one before it and belongs to pages 0, 1 and 2.
	 */
	private int slotOrder0[] = new int[]{0, 1, 2};
	private int slotOrder1[] = new int[]{1, 2, 0};
	private int slotOrder2[] = new int[]{2, 0, 1};
	/**
	 * Chosen from targetPage by finishAnimation when there are at least three labels, reset to
	 * slotOrder0 by selectItem, and derived from pageIndex by setItemPressed for two labels.
	 */
	private int[] activeSlotOrder = slotOrder0;
	/**
	 * Index into labels of the selected label; moveNext and movePrevious step it modulo
	 * labelCount.
	 */
	private int currentIndex;
	/**
	 * Plate slot, 14 to 16, that setFrameProgress feeds; it stays -1, which blocks forwarding,
	 * until moveNext or movePrevious runs with more than three labels.
	 */
	private int pendingFrame = -1;
	private TimeListener listener;
	/**
	 * Becomes pageIndex when finishAnimation runs.
	 */
	private int targetPage = 0;
	private boolean animating = false;
	/**
	 * Value that stepAnimation moves progress toward, one unit per frame; 120 when turning forward
	 * from page 2 to page 0.
	 */
	private int targetProgress = 0;
    
    private int meridiemState = 2; // 0 am, 1 pm, 2 24h
    /**
     * Keyed by icon index 0 to 9 from getIconBitmap.
     */
    private HashMap iconCache = new HashMap();
    /**
     * Keyed by drawable resource id; filled by loadAllBitmaps and by createFrameBitmaps for slots
     * 15 and 16, and recycled at the start of each createFrameBitmaps.
     */
    private HashMap bitmapCache = new HashMap();

	/**
	 * Digits last set by setTime, kept so createFrameBitmaps can rebuild slots 0, 1, 3 and 4 when
	 * the model asks for new bitmaps.
	 */
	private int currentHourTens = 0;     // 小时数字十位
	private int currentHourUnits = 0;    // 小时数字个位
	private int currentMinuteTens = 0;   // 分钟数字十位
	private int currentMinuteUnits = 0;  // 分钟数字个位
	
	public SoftMsBaseView(Context context) {
        this(context, null);
    }
    
	public SoftMsBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the context field is set first because ensureBitmaps reads it, and
     * initAnimation creates the model that every later setter writes to. ensureBitmaps and
     * preloadDigits then fill the soft caches.
     */
    public SoftMsBaseView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;
    	initAnimation();
    	ensureBitmaps();
    	preloadDigits(context); 
    }
    
    /**
     * Decodes each shared bitmap only when its reference is missing, cleared or recycled, so a
     * second call reuses the bitmaps that are still alive.
     */
    private void ensureBitmaps() {
        if (largeMode7 == null || largeMode7.get() == null || ((Bitmap)largeMode7.get()).isRecycled()) {
        	largeMode7 = new SoftReference(BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_7_l));     	
        }
        
        if (mode7 == null || mode7.get() == null || ((Bitmap)mode7.get()).isRecycled()) {
        	mode7 = new SoftReference(BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_7));
        }
        
        if (stateZeroBitmap == null || stateZeroBitmap.get() == null || ((Bitmap)stateZeroBitmap.get()).isRecycled()) {
        	stateZeroBitmap = new SoftReference(BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_6));
        }
        
        if (mode24hBitmap == null || mode24hBitmap.get() == null || ((Bitmap)mode24hBitmap.get()).isRecycled()) {
        	mode24hBitmap = new SoftReference(BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_6));
        }
        
        if (stateOneBitmap == null || stateOneBitmap.get() == null || ((Bitmap)stateOneBitmap.get()).isRecycled()) {
        	stateOneBitmap = new SoftReference(BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_6));
        }
        
        if (stateTwoBitmap == null || stateTwoBitmap.get() == null || ((Bitmap)stateTwoBitmap.get()).isRecycled()) {
        	stateTwoBitmap = new SoftReference(BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_6));
        }
        
        // The hint text is rendered with the same colour argument as the plain label bitmaps.
        final String text = context.getString(R.string.click_to_add_33);
        if (hintBitmap == null || hintBitmap.get() == null || ((Bitmap)hintBitmap.get()).isRecycled()) {
        	hintBitmap = new SoftReference(TextBitmapUtils.createTextBitmap(context, text, -13355980));
        }
    }
    
    /**
     * onTimeChanged is called on this listener at the end of every page animation in
     * finishAnimation; null turns the call off.
     */
    public void setListener(TimeListener listener) {
        this.listener = listener;
    }
    
    @Override
    protected void onInit(){
    	
    }
	
    /**
	 * 动画所需的初始化操作
	 */
	private void initAnimation() {
		// model is the inherited field that every slot, order and progress call below writes to,
		// so it has to exist before any of them.
		model = new Ms3dModel(this, "S02.ms3d", true);
		// 1. 设置帧图片
		Bitmap[] frames = loadAllBitmaps();
		model.setBitmaps(frames);
		// 2. 设置回调
		model.setCallback(this);
		// 3. 设置帧顺序
		int[] defaultFrameOrder = new int[]{
				13,
				16,
				12,
				15,
				11,
				14,
				10,
				7,
				8,
				9,
				6,
				4,
				3,
				2,
				1,
				0,
				5,
				17
		};
		// Holds the same values as frameOrderDefault, so frameOrderMode starting at 0 matches what
		// the model holds.
		model.setDrawOrder(defaultFrameOrder);
	}

	/**
	 * 获取数字图片
	 */
	private Bitmap getDigitBitmap(HashMap map, int number) {
		// number must be 0 to 9 or the array lookup throws; a cleared entry is decoded again and
		// put back into the same map.
		int[] digitResIds = new int[] {
				R.drawable.num0, R.drawable.num1, R.drawable.num2, R.drawable.num3,
				R.drawable.num4, R.drawable.num5, R.drawable.num6, R.drawable.num7,
				R.drawable.num8, R.drawable.num9
		};
		Bitmap bm;
		if (map.containsKey(number) && map.get(number) != null && ((SoftReference) map.get(number)).get() != null)
		{
			bm = (Bitmap) ((SoftReference) map.get(number)).get();
		} else {
			bm = BitmapFactory.decodeResource(getContext().getResources(), digitResIds[number]);
			map.put(number, new SoftReference(bm));
		}
		return bm;
	}

	/**
	 * 获取标题位置slot的图片
	 */
	private Bitmap getIconBitmap(int i) {
		// i runs 0 to 9: 0 is the colon image for slot 2, and 1 to 9 feed slots 5 to 13; a cleared
		// reference is decoded again.
		int[] iconPostionResIds = new int[] {
				R.drawable.maohao, R.drawable.mode_6,  R.drawable.mode_7, R.drawable.tick_full,
				R.drawable.mode_9, R.drawable.mode_10, R.drawable.mode_11, R.drawable.mode_12
				, R.drawable.mode_12, R.drawable.mode_12
		};
		Bitmap bm;
		if (iconCache.get(i) != null && ((SoftReference) iconCache.get(i)).get() != null)
		{
			bm = (Bitmap) ((SoftReference) iconCache.get(i)).get();
		} else {
			bm = BitmapFactory.decodeResource(getContext().getResources(), iconPostionResIds[i]);
			iconCache.put(i, new SoftReference(bm));
		}
		return bm;
	}

	/**
	 * 创建动画的每帧图片
	 */
	private Bitmap[] createFrameBitmaps() {
		// 清理缓存
		recycleCache(bitmapCache);
		// Only entries 15 and 16 of this list are read, by the loop below.
		int[] frames = new int[] {
				R.drawable.num0, R.drawable.num1, R.drawable.maohao, R.drawable.num0, R.drawable.num1,
				R.drawable.mode_6,  R.drawable.mode_7, R.drawable.tick_full,
				R.drawable.mode_9, R.drawable.mode_10, R.drawable.mode_11, R.drawable.mode_12
				, R.drawable.mode_12, R.drawable.mode_12, R.drawable.mode_6, R.drawable.mode_6, R.drawable.mode_6, R.drawable.am
		};
		// Unlike loadAllBitmaps, the digits, colon, icons and AM/PM image come from the caches and
		// current state, so the time shown survives a reload; slot 14 gets the hint text.
		Bitmap[] frameBitmaps = new Bitmap[slotCount];
		frameBitmaps[0] = getDigitBitmap(hourTensCache, currentHourTens);
		frameBitmaps[1] = getDigitBitmap(hourUnitsCache, currentHourUnits);
		frameBitmaps[2] = getIconBitmap(0);   //保持冒号显示
		frameBitmaps[3] = getDigitBitmap(minuteTensCache, currentMinuteTens);
		frameBitmaps[4] = getDigitBitmap(minuteUnitsCache, currentMinuteUnits);
		frameBitmaps[17] = getMeridiemBitmap(meridiemState); // 上下午图片
		frameBitmaps[5] = getIconBitmap(1);
		frameBitmaps[6] = getIconBitmap(2);
		frameBitmaps[7] = getIconBitmap(3);
		frameBitmaps[8] = getIconBitmap(4);
		frameBitmaps[9] = getIconBitmap(5);
		frameBitmaps[10] = getIconBitmap(6);
		frameBitmaps[11] = getIconBitmap(7);
		frameBitmaps[12] = getIconBitmap(8);
		frameBitmaps[13] = getIconBitmap(9);
		frameBitmaps[14] = getHintBitmap();
		// Slots 15 and 16 are decoded again on every call and put into bitmapCache under their
		// resource id.
		for (int i = 15; i < 17; i++)
		{
			frameBitmaps[i] = BitmapFactory.decodeResource(getContext().getResources(), frames[i]);
			bitmapCache.put(frames[i], new SoftReference(frameBitmaps[i]));
		}
		return frameBitmaps;
	}

	/**
	 * Decodes the 18 starting slot images in slot order; initAnimation is the only caller.
	 */
	private Bitmap[] loadAllBitmaps() {
		final int[] frames = new int[] {
				R.drawable.num0, R.drawable.num1, R.drawable.maohao, R.drawable.num0, R.drawable.num1, R.drawable.mode_6, R.drawable.mode_7, R.drawable.tick_full,
				R.drawable.mode_9, R.drawable.mode_10, R.drawable.mode_11, R.drawable.mode_12,
				R.drawable.mode_12, R.drawable.mode_12, R.drawable.mode_6, R.drawable.mode_6, R.drawable.mode_6, R.drawable.am
		};
		// frames.length equals slotCount, 18, so the loop fills every element.
		Bitmap[] frameBitmaps = new Bitmap[frames.length];

		for (int i = 0; i < slotCount; i++) {
			frameBitmaps[i] = BitmapFactory.decodeResource(getContext().getResources(), frames[i]);
			bitmapCache.put(frames[i], new SoftReference(frameBitmaps[i]));
		}
		return frameBitmaps;
	}

	/**
	 * 获取“点击添加”提示文字的位图
	 */
	private Bitmap getHintBitmap() {
		// The hint is rendered again only when the reference is missing or cleared.
		if (hintBitmap == null || hintBitmap.get() == null) {
			final String text = getContext().getString(R.string.click_to_add_33);
			Bitmap bm = TextBitmapUtils.createTextBitmap(getContext(), text, -13355980);
			hintBitmap = new SoftReference(bm);
			return bm;
		} else {
			return (Bitmap)hintBitmap.get();
		}
	}

	/**
	 * 获取上下午表示位图
	 */
	private Bitmap getMeridiemBitmap(int state) {
		// 上下午位置
		int[] meridiemPostionResIds = new int[] {
				R.drawable.am, R.drawable.pm, R.drawable.mode_6
		};
		Bitmap bm;
		// state indexes the list: 0 am, 1 pm, 2 the 24-hour image, and any other value throws.
		// Unlike setTime, state 2 is cached here in meridiemCache rather than in mode24hBitmap.
		if (meridiemCache.containsKey(state) && meridiemCache.get(state) != null && ((SoftReference) meridiemCache.get(state)).get() != null)
		{
			bm = (Bitmap) ((SoftReference) meridiemCache.get(state)).get();
		} else {
			bm = BitmapFactory.decodeResource(getContext().getResources(), meridiemPostionResIds[state]);
			meridiemCache.put(state, new SoftReference(bm));
		}
		return bm;
	}
	
	public void setSecond(int second) {
		// Values 0 to 60 are passed to the model; anything else is dropped without notice.
		if (second < 0 || second > 60) {
			return;
		}
        model.setSecond(second);
	}
	
	/**
	 * frame is not read; progress goes to the plate slot held in pendingFrame, and only after it
	 * has been set to 14 or more.
	 */
	public void setFrameProgress(int frame, float progress) {
		if (pendingFrame >= 14) {
			model.setSlotProgress(pendingFrame, progress);
		}
	}

	/**
	 * Splits the time into four digits and swaps only slots 0, 1, 3, 4 and 17 instead of
	 * rebuilding all frames. Example: 15:07 in 12-hour mode gives state 0, hour 3, digits 0, 3, 0,
	 * 7 and the pm bitmap in slot 17.
	 */
	public void setTime(int hour, int minute, boolean mode24Hour) {
		int state;

		// state 0 means hour 12 or later and 1 means earlier; meridiemState below is numbered the
		// other way round, 0 am and 1 pm.
		if (hour >= 12) {
			state = 0;   // 下午
		} else {
			state = 1;   // 上午
		}

		// Only hours above 12 are folded, so in 12-hour mode 12 shows as 12 and 0 shows as 00.
		if (mode24Hour == false && hour > 12) {  //如果是12小时制的话，就把小时数变为12小时以内
			hour = hour % 12;
		}
		// hour and minute must each be 0 to 99 for the digit lookups; 23:59 yields 2, 3, 5 and 9.
		int hourTens = hour / 10;
		int hourUnits = hour % 10;
		int minuteTens = minute / 10;
		int minuteUnits = minute % 10;

		model.setSlotBitmap(0, getDigitBitmap(hourTensCache, hourTens)); // hour tens
		model.setSlotBitmap(1, getDigitBitmap(hourUnitsCache, hourUnits)); // hour units
		model.setSlotBitmap(3, getDigitBitmap(minuteTensCache, minuteTens)); // minute tens
		model.setSlotBitmap(4, getDigitBitmap(minuteUnitsCache, minuteUnits)); // minute units

		// Stored so a later onReloadBitmaps rebuilds the same digits.
		currentHourTens = hourTens;
		currentHourUnits = hourUnits;
		currentMinuteTens = minuteTens;
		currentMinuteUnits = minuteUnits;

		// meridiemState follows the bitmap set here, so createFrameBitmaps restores slot 17 the
		// same way.
		if (!mode24Hour) {
			// 12小时制
			if (state != 0) {
				meridiemState = 0;
				Bitmap bitmap1;
				if (meridiemCache.get(0) != null && ((SoftReference) meridiemCache.get(0)).get() != null) {
					bitmap1 = (Bitmap) ((SoftReference) meridiemCache.get(0)).get();
				} else {
					bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.am);
					meridiemCache.put(0, new SoftReference(bitmap1));
				}
				model.setSlotBitmap(17, bitmap1);
			} else {
				meridiemState = 1;
				Bitmap bitmap1;
				if (meridiemCache.get(1) != null && ((SoftReference) meridiemCache.get(1)).get() != null) {
					bitmap1 = (Bitmap) ((SoftReference) meridiemCache.get(1)).get();
				} else {
					bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.pm);
					meridiemCache.put(1, new SoftReference(bitmap1));
				}
				model.setSlotBitmap(17, bitmap1);
			}

		} else {
			//24小时制
			meridiemState = 2;
			Bitmap bitmap1;
			if (mode24hBitmap != null && mode24hBitmap.get() != null && !((Bitmap) mode24hBitmap.get()).isRecycled()) {
				bitmap1 = (Bitmap)mode24hBitmap.get();
			} else {		       
				bitmap1 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mode_6);
				mode24hBitmap = new SoftReference(bitmap1);
			}
			model.setSlotBitmap(17, bitmap1);
		}

		// Requests a redraw so the swapped slots are drawn.
		invalidate();
	}
	
	// 加载一次所有的数字图片并缓存起来
	private void preloadDigits(Context context) {
		// Decodes the ten digits four times, once per map, then the am and pm bitmaps: 42 decodes
		// in all.
		for (int i = 0; i < 10; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), digitResIds[i]);
			hourTensCache.put(i, new SoftReference(bitmap));
		}
		
		for (int i = 0; i < 10; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), digitResIds[i]);
			hourUnitsCache.put(i, new SoftReference(bitmap));
		}
		
		for (int i = 0; i < 10; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), digitResIds[i]);
			minuteTensCache.put(i, new SoftReference(bitmap));
		}
		
		for (int i = 0; i < 10; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), digitResIds[i]);
			minuteUnitsCache.put(i, new SoftReference(bitmap));
		}
		
		meridiemCache.put(0, new SoftReference(BitmapFactory.decodeResource(context.getResources(), R.drawable.am)));
		
		meridiemCache.put(1, new SoftReference(BitmapFactory.decodeResource(context.getResources(), R.drawable.pm)));
	}

	/**
	 * Rebuilds six bitmaps per label but does not put them on the plates or change the selection;
	 * selectItem, refreshSlots or onReloadBitmaps does that.
	 */
	public void setLabels(String[] labels) {
		// 回收之前的label位图
		recycleLabelBitmaps();

		// With no labels only slot 14 changes, to the hint text; the loop below then runs zero
		// times and labelCount becomes 0.
		if (labels == null || labels.length == 0) {
			model.setSlotBitmap(14, getHintBitmap());
		}

		// Caps the count at maxLabels: five labels give n = 4 and visibleCount 3, and two give n =
		// 2 and visibleCount 2.
		int n = labels == null ? 0 : Math.max(0, Math.min(maxLabels, labels.length));
		for (int i = 0; i < n; i++) {
			this.labels[i] = labels[i];
			// The three plain copies share one colour argument and the three accent copies share
			// another, yet each is a separate Bitmap stored under index i.
			Bitmap dark = TextBitmapUtils.createTextBitmap(context, labels[i], -13355980);
			labelCacheDark.put(i, new SoftReference(dark));
			Bitmap mid = TextBitmapUtils.createTextBitmap(context, labels[i], -13355980);
			labelCacheMid.put(i, new SoftReference(mid));
			Bitmap light = TextBitmapUtils.createTextBitmap(context, labels[i], -13355980);
			labelCacheLight.put(i, new SoftReference(light));
			
			Bitmap accentDark = TextBitmapUtils.createTextBitmap(context, labels[i], -16737946);
			accentLabelCacheDark.put(i, new SoftReference(accentDark));
			Bitmap accentMid = TextBitmapUtils.createTextBitmap(context, labels[i], -16737946);
			accentLabelCacheMid.put(i, new SoftReference(accentMid));
			Bitmap accentLight = TextBitmapUtils.createTextBitmap(context, labels[i], -16737946);
			accentLabelCacheLight.put(i, new SoftReference(accentLight));
		}
		labelCount = n;
		visibleCount = Math.min(3, n);
		invalidate();
	}

	/**
	 * 刷新时回调此方法，重新指定每帧显示的图片
	 */
	@Override
	public void onReloadBitmaps() {
		// Rebuilds all 18 frames from the caches and current state, then puts the labels back,
		// because createFrameBitmaps leaves slot 14 with the hint and slots 15 and 16 with plain
		// images.
		Bitmap[] frameBitmaps = createFrameBitmaps();
		model.setBitmaps(frameBitmaps);
		if (labelCount > 0) {
			refreshSlots();
		}
	}

	public void onSelectionChanged(int position, boolean fromUser) {
	}

	/**
	 * 切换到下一个选中，总长40*3=120
	 */
	public void moveNext() {
		// Needs two labels. With two, the page alternates between 0 and 1 (modulo visibleCount 2);
		// with three or four it cycles 0, 1, 2. Example: four labels, label 3 selected on page 2
		// gives selection 0, display indices 0, 1, 3 and page 0.
		if (labelCount < 2) {
			return;
		}
		// 获取下一个选中的索引
		int newSelected = (currentIndex + 1 + labelCount) % labelCount;
		// 更新屏上显示的索引
		updateDisplayIndices(newSelected);
		// 滑动到指定页码
		scrollToPage((pageIndex+1+visibleCount) % visibleCount);
		// With four labels finishAnimation skips refreshSlots; the plate at screen position 2
		// under the current order, plus 14, is kept for setFrameProgress.
		if (labelCount > 3) {
			pendingFrame = activeSlotOrder[2] + 14;
		}
	}
	
	/**
	 * Runs scrollToPage again for the current page; when progress is already there, the next frame
	 * runs finishAnimation at once and still notifies the listener.
	 */
	public void refresh() {
		scrollToPage(pageIndex);
	}

	/**
	 * 切换到上一个选中，总长40*3=120
	 */
	public void movePrevious() {
		// Mirror of moveNext. Example: four labels, label 0 selected on page 0 gives selection 3,
		// display indices 3, 0, 2 and page 2.
		if (labelCount < 2) return;
		// 获取上一个选中的索引
		int newSelected = (currentIndex - 1 + labelCount) % labelCount;
		// 更新屏上显示的索引
		updateDisplayIndices(newSelected);
		// 滚动到指定页码
		scrollToPage((pageIndex-1+visibleCount) % visibleCount);
		// Keeps the plate at screen position 1 under the current order, plus 14, for
		// setFrameProgress.
		if (labelCount > 3) {
			pendingFrame = activeSlotOrder[1] + 14;
		}
	}

	/**
	 * 开始滚动到指定页码的动画，每页40
	 * 若当前在起点而目标是第三页，则从120处往回滚；
	 * 若当前在80之后而目标是第一页，则继续滚到120
	 */
	private void scrollToPage(int page) {
		// Example: from page 2 (progress 80), moving to page 0 targets 120, so the strip keeps
		// turning forward; finishAnimation then maps 120 back to 0.
		if (progress >= 80 && page == 0)
			targetProgress = maxProgress;
		else
		{
			// At rest on 0 and heading for page 2, progress jumps to the same position, 120, so
			// the turn runs backward from 120 to 80 instead of forward from 0 to 80.
			if (progress == 0 && page == 2) {
				progress = maxProgress;
			}
			// Other moves rest at page * stepSize: page 1 gives 40, page 2 gives 80.
			targetProgress = page * stepSize;
		}
		targetPage = page;
		// animating makes onDraw call stepAnimation, and this invalidate starts that chain of
		// frames.
		animating = true;
		invalidate();
	}

	/**
	 * 执行动画的每一帧移动
	 */
	private void stepAnimation() {
		// One unit per drawn frame, so a one-page move takes 40 frames plus a last frame in which
		// finishAnimation runs.
		if (progress == targetProgress) {
			finishAnimation();
		} else {
			if(targetProgress > progress)
				setProgressValue(progress + 1);
			else
				setProgressValue(progress - 1);
			invalidate();
		}
	}

	/**
	 * 给progess赋值，完成动画的每一帧的位移
	 */
	private void setProgressValue(int newProgress) {
		// An unchanged value is ignored, so selectItem's setProgressValue(0) does nothing when
		// progress is already 0.
		if (newProgress == progress) return;
		progress = newProgress;
		// Bands: 0 to 19 and 100 to 120 use the default order, 20 to 59 the first, 60 to 99 the
		// second; stepping from 59 to 60 switches to frameOrderSecond once.
		if (progress >= 20 && progress < 60)
		{
			//第一组
			if (frameOrderMode != 1) {
				frameOrderMode = 1;
				model.setDrawOrder(frameOrderFirst);
			}
		}else if(progress >= 60 && progress < 100)
		{
			// 第二组
			if (frameOrderMode != 2) {
				frameOrderMode = 2;
				model.setDrawOrder(frameOrderSecond);
			}
		}else
		{
			//定格动画
			if (frameOrderMode != 0) {
				frameOrderMode = 0;
				model.setDrawOrder(frameOrderDefault);
			}
		}
		model.setProgress(progress);//progress范围为0-120
		invalidate();
	}

	/**
	 * 完成当前移动，刷新后更新当前页码
	 */
	private void finishAnimation() {
		animating = false;
		// A forward wrap ends at 120 and is stored as 0, so later scrollToPage checks see page 0
		// at rest.
		if (progress == maxProgress) progress = 0;  // 120与0是同一位置
		model.setProgress(progress);
		// With fewer than three labels activeSlotOrder is left as it is; setItemPressed derives it
		// from pageIndex for two labels.
		if (labelCount >= 3)  {
			//按目标页码切换slot顺序
			if(targetPage == 0)
				activeSlotOrder = slotOrder0;
			else if(targetPage == 1)
				activeSlotOrder = slotOrder1;
			else if(targetPage == 2)
				activeSlotOrder = slotOrder2;
			// Four labels skip the repaint here; with three, all plates are refilled for the new
			// order.
			if (labelCount != 4) {
				refreshSlots();
			}
		}
		// Besides selectItem, pageIndex only changes when an animation ends, so a move started
		// mid-animation counts from the old page.
		pageIndex = targetPage;
		if (listener != null) {
			listener.onTimeChanged();
		}
		invalidate();
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		// Advances the turn by one step before each draw; the invalidate in stepAnimation keeps
		// frames coming until finishAnimation.
		if(animating) stepAnimation();
		super.onDraw(canvas);
	}

	public boolean isAnimating() {
		return animating;
	}

	/**
	 * Sets which label each screen position shows. With two visible labels the other of 0 and 1
	 * goes second; otherwise it is the selection, the next and the previous label modulo
	 * labelCount, so three labels with selection 0 give 0, 1, 2.
	 */
	private void updateDisplayIndices(int selectedIndex) {
		currentIndex = selectedIndex;
		// 如果只有两个，那么选中的作为屏上第一个显示的，另一个作为邻居显示在屏上第二个
		// 否则依次放选中的、后一个和前一个
		if (visibleCount == 2) {
			displayIndices[0] = selectedIndex;
			if (displayIndices[0] == 1) {
				displayIndices[1] = 0;
			}else {
				displayIndices[1] = 1;
			}
		} else {
			displayIndices[0] = selectedIndex;
			displayIndices[1] = (selectedIndex+1+labelCount)%labelCount;
			displayIndices[2] = (selectedIndex-1+labelCount)%labelCount;
		}
	}
	
	/**
	 * Returns the referenced bitmap when it is alive and not recycled, otherwise decodes the plate
	 * drawable.
	 */
	private Bitmap resolveBitmap(SoftReference ref) {
		Bitmap bm;
		if (ref != null && ref.get() != null && !((Bitmap) ref.get()).isRecycled()) {
			bm = (Bitmap)ref.get();
		} else {
			bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mode_6);
			ref = new SoftReference(bm);
		}
		return bm;
	}

	/**
	 * On a miss, an index within labels renders that label's text with the plain colour argument
	 * and stores it; an index past the array gets the plate drawable.
	 */
	private Bitmap getLabelBitmap(HashMap cache, int index) {
		Bitmap b;
		if (cache.get(index) != null && ((SoftReference) cache.get(index)).get() != null) {
			b = (Bitmap) ((SoftReference) cache.get(index)).get();
		} else {
			if (labels != null && index < labels.length) {
				b = TextBitmapUtils.createTextBitmap(context, labels[index], -13355980);
			} else {
				b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mode_6);

			}
			cache.put(index, new SoftReference(b));
	}
		return b;
	}
	
	/**
	 * First resets slots 14 to 16 to their plate images, then for each of the visibleCount screen
	 * positions i puts label displayIndices[i] on slot activeSlotOrder[i] + 14. The front plate
	 * picks the shade for all positions: on page 1, order 1, 2, 0, three labels all use
	 * labelCacheMid.
	 */
	public void refreshSlots() {
		if (labels == null) {
			return;
		}
		
		// 先重置14~16位置的图片
		Bitmap bm = resolveBitmap(stateZeroBitmap);
		model.setSlotBitmap(14, bm);
		
		bm = resolveBitmap(stateOneBitmap);
		model.setSlotBitmap(15, bm);
		
		bm = resolveBitmap(stateTwoBitmap);
		model.setSlotBitmap(16, bm);
			
		// The else branches put the plate image back on positions that have no label, repeating
		// the reset above.
		if (visibleCount > 0) {
			if (activeSlotOrder[0] == 0) {  //第一页
				model.setSlotBitmap(activeSlotOrder[0] + 14, getLabelBitmap(labelCacheDark, displayIndices[0])); 
			}  else if (activeSlotOrder[0] == 1) {  // 第二页
				model.setSlotBitmap(activeSlotOrder[0] + 14, getLabelBitmap(labelCacheMid, displayIndices[0]));
			}  else {  // 第三页
				model.setSlotBitmap(activeSlotOrder[0] + 14, getLabelBitmap(labelCacheLight, displayIndices[0]));
			}
		}  else {
			if (activeSlotOrder[0] == 0) {   //第一页
				model.setSlotBitmap(activeSlotOrder[0] + 14, resolveBitmap(stateZeroBitmap));
			}  else if (activeSlotOrder[0] == 1) {   // 第二页
				model.setSlotBitmap(activeSlotOrder[0] + 14, resolveBitmap(stateOneBitmap));
			}  else {    //第三页
				model.setSlotBitmap(activeSlotOrder[0] + 14, resolveBitmap(stateTwoBitmap));
			}
		}
		if (visibleCount > 1) {
			if (activeSlotOrder[0] == 0) {  // 第一页
				model.setSlotBitmap(activeSlotOrder[1] + 14, getLabelBitmap(labelCacheDark, displayIndices[1]));
			} else if (activeSlotOrder[0] == 1) {  // 第二页
				model.setSlotBitmap(activeSlotOrder[1] + 14, getLabelBitmap(labelCacheMid, displayIndices[1]));
			} else {   // 第三页
				model.setSlotBitmap(activeSlotOrder[1] + 14, getLabelBitmap(labelCacheLight, displayIndices[1]));
			}
		}  else {
			if (activeSlotOrder[1] == 0) {   //第一页
				model.setSlotBitmap(activeSlotOrder[1] + 14, resolveBitmap(stateZeroBitmap));
			} else if (activeSlotOrder[1] == 1) {   // 第二页
				model.setSlotBitmap(activeSlotOrder[1] + 14, resolveBitmap(stateOneBitmap));
			}  else {   //第三页
				model.setSlotBitmap(activeSlotOrder[1] + 14, resolveBitmap(stateTwoBitmap));
			}
		}
		if (visibleCount > 2) {
			if (activeSlotOrder[0] == 0) {   //第一页
				model.setSlotBitmap(activeSlotOrder[2] + 14, getLabelBitmap(labelCacheDark, displayIndices[2]));
			} else if (activeSlotOrder[0] == 1) {   //第二页
				model.setSlotBitmap(activeSlotOrder[2] + 14, getLabelBitmap(labelCacheMid, displayIndices[2]));
			} else {    //第三页
				model.setSlotBitmap(activeSlotOrder[2] + 14, getLabelBitmap(labelCacheLight, displayIndices[2]));
			}
		}  else {
			if (activeSlotOrder[2] == 0) {       //第一页
				model.setSlotBitmap(activeSlotOrder[2] + 14, resolveBitmap(stateZeroBitmap));
			}  else if (activeSlotOrder[2] == 1) {   // 第二页
				model.setSlotBitmap(activeSlotOrder[2] + 14, resolveBitmap(stateOneBitmap));
			} else {   //第三页
				model.setSlotBitmap(activeSlotOrder[2] + 14, resolveBitmap(stateTwoBitmap));
			}
		}
		
	    invalidate();
	}

	/**
	 * Swaps slot 6 between the large and normal drawable, reusing the soft reference when its
	 * bitmap is alive and not recycled.
	 */
	public void setLargeMode(boolean large) {
		if (large) {
			Bitmap bitmap;
			if (largeMode7 != null && largeMode7.get() != null && !((Bitmap) largeMode7.get()).isRecycled()) {
				bitmap = (Bitmap)largeMode7.get();
			} else {		       
				bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mode_7_l);
				largeMode7 = new SoftReference(bitmap);
			}
			model.setSlotBitmap(6, bitmap);	
		} else {
			Bitmap bitmap;
			if (mode7 != null && mode7.get() != null && !((Bitmap) mode7.get()).isRecycled()) {
				bitmap = (Bitmap)mode7.get();
			} else {		       
				bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mode_7);
				mode7 = new SoftReference(bitmap);
			}
			model.setSlotBitmap(6, bitmap);
		}
	}

	/**
	 * Shows the label at screen position index (0 front, 1 next, 2 previous) in the accent colour
	 * while pressed and in its plain colour again on release. The colour set follows the plate
	 * the label sits on. With two labels the strip only turns between pages 0 and 1 and the slot
	 * order is taken from the page, so only plates 0 and 1 carry labels.
	 */
	public void setItemPressed(int index, boolean pressed) {
		// One label: only the selected position, slot 14, switches between the dark and
		// accent-dark bitmap of label 0; other indices are ignored.
		if (labelCount == 1 && index == 0) {
			model.setSlotBitmap(14, getLabelBitmap(pressed ? accentLabelCacheDark : labelCacheDark, 0));
			invalidate();
			return;
		}
		if (labelCount == 2) {
			// finishAnimation leaves the slot order alone for two labels, so it is derived here
			// from pageIndex; plate 2 holds no label in that case.
			activeSlotOrder = pageIndex == 0 ? slotOrder0 : slotOrder1;
			if (activeSlotOrder[index] < 2) {
				setPlateLabel(index, pressed);
			}
			return;
		}
		// Three or four labels give visibleCount 3, and each slot order is a permutation of 0 to
		// 2, so any index from 0 to 2 finds a match; other indices are ignored.
		if (labelCount == 3 || labelCount == 4) {
			for (int i = 0; i < visibleCount; i++) {
				if (activeSlotOrder[i] == index) {
					setPlateLabel(index, pressed);
					return;
				}
			}
		}
	}

	/**
	 * The shade is chosen by the plate the label sits on, not by the page: plate 0 dark, 1 mid, 2
	 * light, with the accent version while pressed.
	 */
	private void setPlateLabel(int index, boolean pressed) {
		int plate = activeSlotOrder[index];
		HashMap cache;
		if (plate == 0) {
			cache = pressed ? accentLabelCacheDark : labelCacheDark;
		} else if (plate == 1) {
			cache = pressed ? accentLabelCacheMid : labelCacheMid;
		} else {
			cache = pressed ? accentLabelCacheLight : labelCacheLight;
		}
		model.setSlotBitmap(plate + 14, getLabelBitmap(cache, displayIndices[index]));
		invalidate();
	}

	public int getLabelCount() {
		return labelCount;
	}

	 /**
	  * Jumps to the label without animation: page 0, slot order 0 and progress 0, then the plates
	  * are refilled.
	  */
	 public void selectItem(int index) {
	        if (labelCount < 1) {
	            return;
	        }
	        currentIndex = index;
	        activeSlotOrder = slotOrder0;
	        pageIndex = 0;
	        // Puts the model back at progress 0 and, if progress was in another band, at the
	        // default draw order.
	        setProgressValue(0);
	        updateDisplayIndices(index);
	        // 根据页码更新位图
	        refreshSlots();
	}
	 
	 
	   /**
	    * Recycles every live plain and accent label bitmap for keys 0 to 3; the map entries are
	    * left in place.
	    */
	   private void recycleLabelBitmaps() {
	     for (int i = 0; i < maxLabels; i++) {
	    	 if (labelCacheDark.get(i) != null && ((SoftReference)labelCacheDark.get(i)).get() != null && !((Bitmap) ((SoftReference)labelCacheDark.get(i)).get()).isRecycled()) {
	    		 ((Bitmap) ((SoftReference)labelCacheDark.get(i)).get()).recycle();
	    	 }
	    	 
	    	 if (labelCacheMid.get(i) != null && ((SoftReference)labelCacheMid.get(i)).get() != null && !((Bitmap) ((SoftReference)labelCacheMid.get(i)).get()).isRecycled()) {
	    		 ((Bitmap) ((SoftReference)labelCacheMid.get(i)).get()).recycle();
	    	 }
	    	 
	    	 if (labelCacheLight.get(i) != null && ((SoftReference)labelCacheLight.get(i)).get() != null && !((Bitmap) ((SoftReference)labelCacheLight.get(i)).get()).isRecycled()) {
	    		 ((Bitmap) ((SoftReference)labelCacheLight.get(i)).get()).recycle();
	    	 }
	    	 
	    	// accent系列
	    	 if (accentLabelCacheDark.get(i) != null && ((SoftReference)accentLabelCacheDark.get(i)).get() != null && !((Bitmap) ((SoftReference)accentLabelCacheDark.get(i)).get()).isRecycled()) {
	    		 ((Bitmap) ((SoftReference)accentLabelCacheDark.get(i)).get()).recycle();
	    	 }
	    	 
	    	 if (accentLabelCacheMid.get(i) != null && ((SoftReference)accentLabelCacheMid.get(i)).get() != null && !((Bitmap) ((SoftReference)accentLabelCacheMid.get(i)).get()).isRecycled()) {
	    		 ((Bitmap) ((SoftReference)accentLabelCacheMid.get(i)).get()).recycle();
	    	 }
	    	 
	    	 if (accentLabelCacheLight.get(i) != null && ((SoftReference)accentLabelCacheLight.get(i)).get() != null && !((Bitmap) ((SoftReference)accentLabelCacheLight.get(i)).get()).isRecycled()) {
	    		 ((Bitmap) ((SoftReference)accentLabelCacheLight.get(i)).get()).recycle();
	    	 }
	    }
	   }
	   
	   /**
	    * Recycles the digit, meridiem, label, icon and frame caches and every shared
	    * soft-referenced image.
	    */
	   @Override   
	    public void cleanup() {
	    	// 回收缓存的label
	    	recycleLabelBitmaps();
	        
	    	// 回收缓存的小时数字十位Bitmap和个位，以及分钟数字的十位和个位
	        recycleCache(hourTensCache);   
	        recycleCache(hourUnitsCache);   
	        recycleCache(minuteTensCache);   
	        recycleCache(minuteUnitsCache);   
	        recycleCache(meridiemCache);   
	        
	        if (hintBitmap != null && hintBitmap.get() != null && !((Bitmap)hintBitmap.get()).isRecycled()) {
        		((Bitmap)hintBitmap.get()).recycle();
        	}
	        
	        if (largeMode7 != null && largeMode7.get() != null && !((Bitmap) largeMode7.get()).isRecycled()) {
	        	((Bitmap) largeMode7.get()).recycle();
	        }
	        
	        if (mode7 != null && mode7.get() != null && !((Bitmap) mode7.get()).isRecycled()) {
	        	((Bitmap) mode7.get()).recycle();
	        }
	        
	        if (stateZeroBitmap != null && stateZeroBitmap.get() != null && !((Bitmap) stateZeroBitmap.get()).isRecycled()) {
	        	((Bitmap) stateZeroBitmap.get()).recycle();
	        }
	        
	        if (stateOneBitmap != null && stateOneBitmap.get() != null && !((Bitmap) stateOneBitmap.get()).isRecycled()) {
	        	((Bitmap) stateOneBitmap.get()).recycle();
	        }
	        
	        if (stateTwoBitmap != null && stateTwoBitmap.get() != null && !((Bitmap) stateTwoBitmap.get()).isRecycled()) {
	        	((Bitmap) stateTwoBitmap.get()).recycle();
	        }
	        
	        if (mode24hBitmap != null && mode24hBitmap.get() != null && !((Bitmap) mode24hBitmap.get()).isRecycled()) {
	        	((Bitmap) mode24hBitmap.get()).recycle();
	        }
	        
	        recycleCache(iconCache);
	        recycleCache(bitmapCache);

	    	// The superclass cleanup runs last, after this view's bitmaps are recycled.
	    	super.cleanup();
	    }
	   
	   /**
	    * Recycles the bitmap behind each entry whose reference is still alive; the entries stay in
	    * the map.
	    */
	   private void recycleCache(HashMap cache) {
		   for (Map.Entry<Integer, SoftReference> entry : (Set<Map.Entry<Integer, SoftReference>>) cache.entrySet()) {
			    SoftReference bitmap = entry.getValue();
			    if (bitmap != null && bitmap.get() != null) {
			    	((Bitmap) bitmap.get()).recycle();
			    }
			}
	}
}
