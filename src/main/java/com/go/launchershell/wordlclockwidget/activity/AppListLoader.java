/*
 * Runs loadApps on the calling thread, then posts AppAdapterUpdater to the UI thread unless the
 * activity is finishing.
 */
package com.go.launchershell.wordlclockwidget.activity;

class AppListLoader implements Runnable {

    final AppListActivity appList;

    AppListLoader(AppListActivity appListActivity) {
        appList = appListActivity;
    }

    public void run() {
        appList.loadApps();
        if (!appList.isFinishing()) {
            appList.loadingView.post(new AppAdapterUpdater(this));
        }
    }
}
