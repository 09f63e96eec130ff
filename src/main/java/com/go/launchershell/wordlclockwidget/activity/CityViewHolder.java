/*
 * Holds the title view of one city row, kept as the row's tag for reuse.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.widget.TextView;

class CityViewHolder {

    final SearchCityActivity activity;
    TextView titleView;

    CityViewHolder(SearchCityActivity searchCityActivity) {
        activity = searchCityActivity;
    }
}
