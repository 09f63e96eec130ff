// Stand-in for the maker's city-search library: how a city query reports back (see CitySearchTask).
package com.go.launchershell.lib.city.search;

import com.go.launchershell.wordlclockwidget.handler.CityQueryResult;

public interface CitySearchCallback {

	/** Cities were found; resultCode is 0. */
	void onQueryResult(CityQueryResult result, int resultCode);

	/** The query was cancelled before it answered. */
	void onQueryCancelled();

	/** The query could not run (no query text or an unknown mode). */
	void onQueryFailed();

	/** Nothing was found: the caller goes on with its next query. */
	void onNextQuery();
}
