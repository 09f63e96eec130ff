// Stand-in for the maker's shared search helpers: how a city name search reports back to the
// search screen (see com.go.launchershell.lib.city.search.CitySearchTask).
package com.go.launchershell.common.util.search;

import com.go.launchershell.wordlclockwidget.handler.CityQueryResult;

public interface CitySearchCallback {

	/** Cities were found; resultCode is 0. */
	void onSearchResult(CityQueryResult result, int resultCode);

	/** The service could not be reached. The local stand-in never reports this itself. */
	void onNetworkError();

	/** The search could not run (no query text). */
	void onServerError();

	void onEmptyResult();
}
