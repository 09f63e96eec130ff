package com.go.launchershell.worldclockwidget.view;

import android.content.Intent;

import com.go.launchershell.wordlclockwidget.activity.FullViewActivity;

class FullViewLauncher implements Runnable {
    final MainView mainView;

    FullViewLauncher(final MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public void run() {
        final Intent id = new Intent(mainView.mContext, FullViewActivity.class);
        // Required when the context is not an Activity.
        id.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        id.putExtra("start_clock_activity_widget_id", mainView.widgetId);
        // The widget centre in parent coordinates, halved with >> 1. For example, left 100 and
        // right 300 give 200.
        mainView.tempPosition[0] = (mainView.getLeft() + mainView.getRight()) >> 1;
        mainView.tempPosition[1] = (mainView.getTop() + mainView.getBottom()) >> 1;
        id.putExtra("widget_centet_position", mainView.tempPosition);
        mainView.mContext.startActivity(id);
    }

}
