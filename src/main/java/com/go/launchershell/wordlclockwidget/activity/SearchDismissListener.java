/*
 * Closing the search dialog while a search is still pending reports it as a network error. This
 * shows the no-network toast and drops the listener.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.content.DialogInterface;

class SearchDismissListener implements android.content.DialogInterface.OnDismissListener {

    final SearchCityActivity activity;

    SearchDismissListener(SearchCityActivity searchCityActivity) {
        activity = searchCityActivity;
    }

    public void onDismiss(DialogInterface dialog) {
        // A non-null listener means no result callback has arrived yet, because every callback
        // clears this field.
        if (activity.searchListener != null) {
            activity.searchListener.onNetworkError();
            activity.searchListener = null;
        }
    }
}
