package com.go.launchershell.worldclockwidget.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TestViewDateReceiver extends BroadcastReceiver
{
    final TestView view;

    TestViewDateReceiver(TestView owner)
    {
        view = owner;
    }

    public void onReceive(Context context, Intent intent)
    {
        // Acts only for this widget's id (a missing extra reads as -1) and while dateChangePending is
        // clear, so a burst queues one task.
        if (view.widgetHandler != null && intent.getIntExtra("NEXT_CLOCK_DATECHANGE_USED_ID", -1) == view.widgetId && !view.dateChangePending)
        {
            view.dateChangePending = true;
            view.postOnFrameRendered(new TestViewDateTask(this));
        }
    }
}
