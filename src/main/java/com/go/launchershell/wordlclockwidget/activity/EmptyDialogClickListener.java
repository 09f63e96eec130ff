/*
 * Click listener for a dialog button that does nothing but close the dialog, which the dialog does
 * on its own.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.content.DialogInterface;

class EmptyDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final AppListActivity activity;

    EmptyDialogClickListener(AppListActivity appListActivity) {
        activity = appListActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
