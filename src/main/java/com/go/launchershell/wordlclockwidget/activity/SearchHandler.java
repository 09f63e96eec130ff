/*
 * Handles search outcome codes on the handler's thread. Every code first closes the progress
 * dialog. Code 2 replaces cityNames with the names from the CityQueryResult and refreshes the
 * list. Codes 1, 4 and 3 show a server-error, no-network or no-result toast.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.go.launchershell.wordlclockwidget.handler.CityClock;
import com.go.launchershell.wordlclockwidget.handler.CityQueryResult;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class SearchHandler extends Handler {

    /**
     * A weak reference lets a destroyed activity be collected while messages are still queued. A
     * cleared reference makes handleMessage ignore the message.
     */
    WeakReference activityRef;

    SearchHandler(SearchCityActivity searchCityActivity) {
        activityRef = new WeakReference(searchCityActivity);
    }

    public void handleMessage(Message message) {
        SearchCityActivity act = (SearchCityActivity) activityRef.get();
        if (act != null) {
            // Dismissing the dialog is skipped once the activity is destroyed, because its window
            // is gone by then.
            if (!act.destroyed && act.progressDialog != null)
                act.progressDialog.dismiss();
            switch (message.what) {
            default:
                break;

            // The names are rebuilt in result order, so row i of the adapter is city i of
            // queryResult.
            case 2:
                act.hasResult = true;
                act.cityNames.clear();
                act.queryResult = (CityQueryResult) message.obj;
                for (Iterator iterator = act.queryResult.getCities().iterator(); iterator
                        .hasNext();) {
                    CityClock city = (CityClock) iterator.next();
                    act.cityNames.add(city.getCityName());
                }

                act.cityAdapter.notifyDataSetChanged();
                // A load-more result keeps the current scroll position. A fresh search jumps back
                // to the first row.
                if (!act.queryResult.isLoadMore())
                    act.cityListView.setSelection(0);
                break;

            case 1:
                Toast.makeText(act, R.string.addcity_search_server_error, Toast.LENGTH_SHORT)
                        .show();
                break;

            case 4:
                Toast.makeText(act, R.string.addcity_search_no_network, Toast.LENGTH_SHORT).show();
                break;

            case 3:
                Toast.makeText(act, R.string.addcity_search_empty_lable, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            super.handleMessage(message);
        }
    }
}
