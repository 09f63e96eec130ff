/*
 * Drives the query chain that CityClockManager.requestCityUpdate starts. Each result copies the
 * first returned city's offset onto matching stored cities, then the next city is queried, or
 * finishCityUpdate reports success once none are pending. Cancellation or failure stops the chain
 * and reports failure. Every callback does nothing unless the owner is active.
 */
package com.go.launchershell.wordlclockwidget.handler;

import com.go.launchershell.lib.city.search.CitySearchCallback;

class CityQueryListener implements CitySearchCallback {

	final CityClockManager owner;

	CityQueryListener(CityClockManager owner) {
		this.owner = owner;
	}

	public void onQueryResult(CityQueryResult result, int resultCode) {
		if (this.owner.active) {
			if (!result.getCities().isEmpty()) {
				this.owner.queriedCity = result
						.getCities().get(0);
				this.owner.syncCityOffsets(this.owner.queriedCity);
			}
			if (this.owner.pendingQueryCount > 0) {
				// The index is read before the decrement: with 3 cities and 2 pending this queries
				// city 1, then city 2.
				this.owner.startQuery(this.owner.cities[(this.owner.cityCount - this.owner.pendingQueryCount)]
						.getCityId());
				this.owner.pendingQueryCount -= 1;
			} else {
				this.owner.finishCityUpdate();

				this.owner.cityQuery = null;
			}
		}
	}

	public void onQueryCancelled() {
		if (this.owner.active) {
			this.owner.pendingQueryCount = 0;
			this.owner.sendUpdateResult(false);
			this.owner.cityQuery = null;
		}
	}

	public void onQueryFailed() {
		if (this.owner.active) {
			this.owner.pendingQueryCount = 0;
			this.owner.sendUpdateResult(false);
			this.owner.cityQuery = null;
		}
	}

	public void onNextQuery() {
		if (this.owner.active) {
			if (this.owner.pendingQueryCount > 0) {
				this.owner.startQuery(this.owner.cities[(this.owner.cityCount - this.owner.pendingQueryCount)]
						.getCityId());
				this.owner.pendingQueryCount -= 1;
			} else {
				this.owner.finishCityUpdate();

				this.owner.cityQuery = null;
			}
		}
	}
}
