/*
 * Runs the widget handler's date-change handling, then clears dateChangePending so
 * TestViewDateReceiver can post the next task.
 */
package com.go.launchershell.worldclockwidget.view;

class TestViewDateTask
    implements Runnable
{
    final TestViewDateReceiver receiver;

    TestViewDateTask(TestViewDateReceiver dateReceiver)
    {
        receiver = dateReceiver;
    }

    public void run()
    {
        receiver.view.widgetHandler.onDateChanged();
        receiver.view.dateChangePending = false;
    }
}
