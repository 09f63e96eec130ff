/*
 * Listens for date-change broadcasts. When clock data exists and the intent's id extra matches the
 * MainView's widgetId, it posts a MainViewBackgroundTask to run after the next rendered frame.
 * While the static MainView.dateChangePending flag stays set, further broadcasts post nothing.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainDateReceiver extends BroadcastReceiver {
    final MainView mainView;

    MainDateReceiver(final MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (mainView.clockData != null) {
            final int targetId = intent.getIntExtra("NEXT_CLOCK_DATECHANGE_USED_ID", -1);
            if (targetId == mainView.widgetId) {
                if (!MainView.dateChangePending) {
                    MainView.dateChangePending = true;
                    mainView.postOnFrameRendered(new MainViewBackgroundTask(this));
                }
            }
        }
    }


}
