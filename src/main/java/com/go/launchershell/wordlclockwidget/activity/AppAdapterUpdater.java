package com.go.launchershell.wordlclockwidget.activity;

import android.view.View;

class AppAdapterUpdater implements Runnable {

    final AppListLoader loader;

    AppAdapterUpdater(AppListLoader appListLoader) {
        loader = appListLoader;
    }

    /**
     * Runs on the UI thread via View.post. The loading view is hidden once the list is set.
     */
    public void run() {
        loader.appList.appAdapter = new AppListAdapter(loader.appList, loader.appList.apps);
        loader.appList.appListView.setAdapter(loader.appList.appAdapter);
        loader.appList.loadingView.setVisibility(View.GONE);
    }
}
