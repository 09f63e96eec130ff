// Stand-in for the maker's shared bitmap helpers: draws a line of text into a bitmap just large
// enough to hold it.
package com.go.launchershell.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

public class TextBitmapUtils {

	private static final float TEXT_SIZE_SP = 20;

	/** A null text draws as empty; an empty text gives a 1-pixel-wide bitmap. */
	public static Bitmap createTextBitmap(Context context, String text, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics()));
		String s = text == null ? "" : text;
		Paint.FontMetrics fm = paint.getFontMetrics();
		int width = Math.max(1, (int) Math.ceil(paint.measureText(s)));
		int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(s, 0, -fm.ascent, paint);
		return bitmap;
	}
}
