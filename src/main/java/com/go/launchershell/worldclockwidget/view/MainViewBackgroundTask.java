package com.go.launchershell.worldclockwidget.view;

/**
 * Runs the clock data's date-change handling, then clears the shared MainView.dateChangePending flag.
 */
class MainViewBackgroundTask implements Runnable
{
    final MainDateReceiver receiver;

    MainViewBackgroundTask(MainDateReceiver dateReceiver)
    {
        receiver = dateReceiver;
    }

    public void run()
    {
        receiver.mainView.clockData.onDateChanged();
        MainView.dateChangePending = false;
    }
}
