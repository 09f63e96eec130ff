/*
 * Broadcast receiver that, for a broadcast carrying this view's widget id, sets dateChangePending
 * and posts one SoftTestViewDateTask via postOnFrameRendered; broadcasts arriving while pending or
 * without a city manager are dropped.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SoftTestViewDateReceiver extends BroadcastReceiver
{
    final SoftTestView view;

    SoftTestViewDateReceiver(SoftTestView owner)
    {
        view = owner;
    }

    public void onReceive(Context context, Intent intent)
    {
        if (view.cityManager != null && intent.getIntExtra("NEXT_CLOCK_DATECHANGE_USED_ID", -1) == view.mWidgetId && !view.dateChangePending)
        {
            view.dateChangePending = true;
            view.postOnFrameRendered(new SoftTestViewDateTask(this));
        }
    }
}
