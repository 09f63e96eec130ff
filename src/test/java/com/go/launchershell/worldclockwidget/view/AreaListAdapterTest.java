/*
 * Checks that AreaListAdapter gives one row per CityEntry, showing its label, its detail and a
 * radio icon chosen by the selected flag. It also checks that a row passed back for reuse is
 * returned as is and rewritten for its new position.
 */
package com.go.launchershell.worldclockwidget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.go.launchershell.wordlclockwidget.handler.CityEntry;
import com.jiubang.gl.graphics.GLDrawable;
import com.jiubang.gl.view.GLView;
import com.jiubang.gl.widget.GLImageView;
import com.jiubang.gl.widget.GLTextViewWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AreaListAdapterTest {

	private static CityEntry entry(String label, String detail, boolean selected) {
		CityEntry entry = new CityEntry();
		entry.label = label;
		entry.detail = detail;
		entry.selected = selected;
		return entry;
	}

	/** What a row shows: "label|detail|" and the radio icon's drawable resource name. */
	private static String row(GLView row) throws Exception {
		// The row's image holds a GLDrawable, and its private mDrawable field is read by
		// reflection to reach the Android drawable, whose source resource Robolectric records.
		Field wrapped = GLDrawable.class.getDeclaredField("mDrawable");
		wrapped.setAccessible(true);
		Drawable radio = (Drawable) wrapped.get(((GLImageView) row.findViewById(R.id.radio)).getDrawable());
		return ((GLTextViewWrapper) row.findViewById(R.id.area)).getText() + "|"
				+ ((GLTextViewWrapper) row.findViewById(R.id.zoneId)).getText() + "|"
				+ RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(radio).getCreatedFromResId());
	}

	@Test
	public void rowsShowEachEntryAlsoWhenRecycled() throws Exception {
		ArrayList<CityEntry> areas = new ArrayList<CityEntry>();
		areas.add(entry("Lima", "GMT-5", false));
		areas.add(entry("Tokyo", "GMT+9", true));
		areas.add(entry("Sydney", "GMT+10", false));
		AreaListAdapter adapter = new AreaListAdapter(RuntimeEnvironment.getApplication(), areas);
		assertEquals(3, adapter.getCount());

		GLView first = adapter.getView(0, null, null);
		assertEquals("Lima|GMT-5|setting_radio_button_unselect", row(first));
		GLView second = adapter.getView(1, null, null);
		assertEquals("Tokyo|GMT+9|setting_radio_button_select", row(second));

		// Reusing Lima's row for Tokyo must replace every part, including turning the radio to
		// selected.
		assertSame(first, adapter.getView(1, first, null));
		assertEquals("Tokyo|GMT+9|setting_radio_button_select", row(first));
		// The reverse case: Tokyo's selected row, reused for Sydney, turns back to unselected.
		assertSame(second, adapter.getView(2, second, null));
		assertEquals("Sydney|GMT+10|setting_radio_button_unselect", row(second));
	}
}
