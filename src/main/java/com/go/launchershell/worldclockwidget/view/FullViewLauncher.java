/*
 * Runnable that opens FullViewActivity in a new task, passing the MainView's widget id and the
 * center of its bounds.
 */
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
        final Intent intent = new Intent(mainView.mContext, FullViewActivity.class);
        // This flag is needed when the context that starts the activity is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("start_clock_activity_widget_id", mainView.widgetId);
        // Midpoint of the bounds, e.g. left 100 and right 300 give 200; the shared centerPosition
        // array is overwritten on each run.
        mainView.centerPosition[0] = (mainView.getLeft() + mainView.getRight()) >> 1;
        mainView.centerPosition[1] = (mainView.getTop() + mainView.getBottom()) >> 1;
        intent.putExtra("widget_centet_position", mainView.centerPosition);
        mainView.mContext.startActivity(intent);
    }

}
