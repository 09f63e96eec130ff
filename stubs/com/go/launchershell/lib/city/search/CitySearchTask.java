// Stand-in for the maker's city-search library and its server: searches the small list in
// CityList on a worker thread and answers on the main thread. Each city's offset is its current
// UTC offset in hours, from its time zone id.
package com.go.launchershell.lib.city.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.go.launchershell.wordlclockwidget.handler.CityClock;
import com.go.launchershell.wordlclockwidget.handler.CityQueryResult;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class CitySearchTask {

	/** Matches the query against city names and countries. */
	public static final int MODE_NAME = 0;
	/** Matches the query against city ids. */
	public static final int MODE_ID = 1;

	private final int mode;
	private final String query;
	private final boolean exact;
	private final CitySearchCallback queryCallback;
	private final com.go.launchershell.common.util.search.CitySearchCallback searchCallback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean answered = new AtomicBoolean();

	/**
	 * exact: the whole field must equal the query (ignoring case); otherwise containing it is
	 * enough.
	 */
	public CitySearchTask(Context context, int mode, CitySearchCallback callback, String query,
			boolean exact) {
		this(mode, query, exact, callback, null);
	}

	/** A name search for the search screen: names or countries containing name, ignoring case. */
	public CitySearchTask(Context context,
			com.go.launchershell.common.util.search.CitySearchCallback callback, String name) {
		this(MODE_NAME, name, false, null, callback);
	}

	private CitySearchTask(int mode, String query, boolean exact, CitySearchCallback queryCallback,
			com.go.launchershell.common.util.search.CitySearchCallback searchCallback) {
		this.mode = mode;
		this.query = query;
		this.exact = exact;
		this.queryCallback = queryCallback;
		this.searchCallback = searchCallback;
	}

	public void execute() {
		new Thread(this::search).start();
	}

	/**
	 * Drops the answer if it has not been given yet; a query-mode caller then hears
	 * onQueryCancelled.
	 */
	public void cancelQuery() {
		if (answered.compareAndSet(false, true) && queryCallback != null) {
			mainHandler.post(queryCallback::onQueryCancelled);
		}
	}

	private void search() {
		final boolean valid = query != null && (mode == MODE_NAME || mode == MODE_ID);
		final ArrayList<CityClock> found = new ArrayList<CityClock>();
		if (valid) {
			String q = query.trim().toLowerCase(Locale.ROOT);
			for (CityList.City city : CityList.CITIES) {
				if (mode == MODE_ID ? matches(city.id(), q)
						: matches(city.name(), q) || matches(city.country(), q)) {
					found.add(toClock(city));
				}
			}
		}
		mainHandler.post(() -> answer(valid, found));
	}

	private boolean matches(String field, String q) {
		String f = field.toLowerCase(Locale.ROOT);
		return exact ? f.equals(q) : f.contains(q);
	}

	private static CityClock toClock(CityList.City city) {
		CityClock clock = new CityClock();
		clock.setCityId(city.id());
		clock.setCityName(city.name());
		clock.setTimeZoneOffset(TimeZone.getTimeZone(city.zone())
				.getOffset(System.currentTimeMillis()) / 3600000f);
		clock.setLatitude(city.latitude());
		clock.setLongitude(city.longitude());
		return clock;
	}

	private void answer(boolean valid, ArrayList<CityClock> found) {
		if (!answered.compareAndSet(false, true)) {
			return;
		}
		if (searchCallback != null) {
			if (!valid) {
				searchCallback.onServerError();
			} else if (found.isEmpty()) {
				searchCallback.onEmptyResult();
			} else {
				searchCallback.onSearchResult(new CityQueryResult(found, false), 0);
			}
		} else if (!valid) {
			queryCallback.onQueryFailed();
		} else if (found.isEmpty()) {
			queryCallback.onNextQuery();
		} else {
			queryCallback.onQueryResult(new CityQueryResult(found, false), 0);
		}
	}
}
