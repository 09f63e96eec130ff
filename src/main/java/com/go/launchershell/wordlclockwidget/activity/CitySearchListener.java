/*
 * Turns search callbacks into handler messages: 2 carries a non-empty result, 3 means no cities, 4
 * a network error and 1 a server error. Each callback clears searchListener afterwards, so
 * SearchDismissListener does not report a second error for a search that has already finished.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.os.Message;

import com.go.launchershell.common.util.search.CitySearchCallback;
import com.go.launchershell.wordlclockwidget.handler.CityQueryResult;

class CitySearchListener implements CitySearchCallback {

    final SearchCityActivity activity;

    CitySearchListener(SearchCityActivity searchCityActivity) {
        activity = searchCityActivity;
    }

    public void onSearchResult(CityQueryResult result, int resultCode) {
        // A result with an empty city list is sent as the same code 3 that onEmptyResult uses.
        if (!result.getCities().isEmpty()) {
            Message message = new Message();
            message.what = 2;
            message.obj = result;
            activity.handler.sendMessage(message);
        } else {
            activity.handler.sendEmptyMessage(3);
        }
        activity.searchListener = null;
    }

    public void onNetworkError() {
        activity.handler.sendEmptyMessage(4);
        activity.searchListener = null;
    }

    public void onServerError() {
        activity.handler.sendEmptyMessage(1);
        activity.searchListener = null;
    }

    public void onEmptyResult() {
        activity.handler.sendEmptyMessage(3);
        activity.searchListener = null;
    }
}
