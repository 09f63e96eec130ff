package com.go.launchershell.wordlclockwidget.handler;

import java.util.ArrayList;

/**
 * The cities one search found. loadMore marks a result that continues an earlier one.
 */
public class CityQueryResult {

	private final ArrayList<CityClock> cities;
	private final boolean loadMore;

	public CityQueryResult(ArrayList<CityClock> cities, boolean loadMore) {
		this.cities = cities;
		this.loadMore = loadMore;
	}

	public ArrayList<CityClock> getCities() {
		return cities;
	}

	public boolean isLoadMore() {
		return loadMore;
	}
}
