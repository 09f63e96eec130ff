/*
 * Drives SearchCityActivity through its search field and button and checks the toast each failure
 * shows: a blank query, a query with no match, and a pending search cancelled from its progress
 * dialog.
 */
package com.go.launchershell.wordlclockwidget.activity;

import static com.go.launchershell.wordlclockwidget.handler.TestClockHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchCityActivityTest {

	private SearchCityActivity search(String query) {
		SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_query)).setText(query);
		search.findViewById(R.id.search_button).performClick();
		return search;
	}

	private static boolean toasted(SearchCityActivity search, int text) {
		return search.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyQueryIsRefused() {
		// Whitespace counts as empty, so the search is refused before any progress dialog is made.
		SearchCityActivity search = search("  ");
		assertTrue(toasted(search, R.string.addcity_search_enter_name));
		assertNull(search.progressDialog);
	}

	@Test
	public void noMatchShowsItsToast() {
		SearchCityActivity search = search("atlantis");
		// The result comes later, so the test waits for the toast rather than checking it at once.
		waitFor(() -> toasted(search, R.string.addcity_search_empty_lable));
		assertEquals(0, search.cityListView.getCount());
		assertTrue(!search.progressDialog.isShowing());
	}

	@Test
	public void cancellingAPendingSearchShowsTheFailureToast() {
		SearchCityActivity search;
		// The search reads each found city's time zone, and TimeZone.getTimeZone is synchronized:
		// holding its lock keeps the answer back, as a slow server would.
		synchronized (TimeZone.class) {
			search = search("tokyo");
			search.progressDialog.cancel();
			// The cancel is handled while the search is still held back, so the failure toast
			// comes from the cancel and not from a finished search.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(toasted(search, R.string.addcity_search_no_network));
	}
}
