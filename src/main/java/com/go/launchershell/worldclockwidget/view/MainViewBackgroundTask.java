package com.go.launchershell.worldclockwidget.view;

/**
 * Runs the clock data's date-change handling, then clears the shared MainView.visible flag.
 */
class MainViewBackgroundTask implements Runnable
{
    final MainDateReceiver receiver;

    MainViewBackgroundTask(MainDateReceiver maindatereceiver)
    {
        receiver = maindatereceiver;
    }

    public void run()
    {
        receiver.mainView.clockData.onDateChanged();
        MainView.visible = false;
    }
}
