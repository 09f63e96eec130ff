/*
 * Listens for a broadcast about a removed widget and passes the widget id from the "widgetID"
 * extra to WidgetRemover.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.launchershell.wordlclockwidget.handler.WidgetRemover;

class WidgetRemovedReceiver extends BroadcastReceiver {

    final GLWidgetApplication app;

    WidgetRemovedReceiver(GLWidgetApplication glwidgetapplication) {
        app = glwidgetapplication;
    }

    public void onReceive(Context context, Intent intent) {
        WidgetRemover remover = new WidgetRemover(context);
        // The extra name is "widgetID", so a sender must use exactly this key. A missing extra
        // yields -1 and nothing is removed.
        int widgetId = intent.getIntExtra("widgetID", -1);
        if (widgetId != -1)
            remover.removeWidget(widgetId);
    }
}
