/*
 * Handles a dialog confirm for one app position: it saves that app as the selection, refreshes the
 * widget when needRefresh is set, and closes the activity.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

class AppSelectListener implements android.content.DialogInterface.OnClickListener {

    final AppListActivity activity;
    private final int position;

    AppSelectListener(AppListActivity appListActivity, int position) {
        activity = appListActivity;
        this.position = position;
    }

    public void onClick(DialogInterface dialog, int which) {
        // position indexes the activity's apps list directly, so it must be a valid index into
        // that list when the dialog is clicked.
        activity.saveSelection((ResolveInfo) activity.apps.get(position), position);
        if (activity.needRefresh)
            activity.refreshWidget();
        activity.finish();
    }
}
