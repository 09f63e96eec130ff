/*
 * Runnable that tells the view's city manager the date changed, then clears dateChangePending so
 * the receiver can queue another task.
 */
package com.go.launchershell.worldclockwidget.view;

class SoftTestViewDateTask
    implements Runnable
{
    final SoftTestViewDateReceiver receiver;

    SoftTestViewDateTask(SoftTestViewDateReceiver dateReceiver)
    {
        receiver = dateReceiver;
    }

    public void run()
    {
        receiver.view.cityManager.onDateChanged();
        receiver.view.dateChangePending = false;
    }
}
