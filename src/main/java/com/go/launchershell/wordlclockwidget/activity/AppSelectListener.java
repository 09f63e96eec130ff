package com.go.launchershell.wordlclockwidget.activity;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

class AppSelectListener implements android.content.DialogInterface.OnClickListener {

    final AppListActivity activity;
    private final int position;

    AppSelectListener(AppListActivity appListActivity, int i) {
        activity = appListActivity;
        position = i;
    }

    /**
     * The dialog's own index argument is ignored, and the position captured at construction picks
     * the app. The selection is saved before refresh and finish.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        ResolveInfo mInfo = (ResolveInfo) activity.apps.get(position);
        activity.saveSelection(mInfo, position);
        if (activity.needRefresh)
            activity.refreshWidget();
        activity.finish();
    }
}
