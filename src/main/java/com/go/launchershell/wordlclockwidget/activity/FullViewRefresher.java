/*
 * Calls refreshView on the full view activity when this is run.
 */
package com.go.launchershell.wordlclockwidget.activity;

class FullViewRefresher implements Runnable {

    final FullViewActivity activity;

    FullViewRefresher(FullViewActivity fullViewActivity) {
        activity = fullViewActivity;
    }

    public void run() {
        activity.refreshView();
    }
}
