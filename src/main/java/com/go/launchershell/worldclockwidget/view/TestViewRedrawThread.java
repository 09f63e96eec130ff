package com.go.launchershell.worldclockwidget.view;

/**
 * Redraws about every 100 ms until view.clockRunning is false; an interrupt is only logged and does not
 * stop the loop.
 */
class TestViewRedrawThread extends Thread
{
    final TestView view;

    TestViewRedrawThread(TestView owner)
    {
        view = owner;
    }

    public void run()
    {
        do
        {
            if (!view.clockRunning)
                break;
            view.syncWithClock();
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            view.invalidate();
        } while (true);
    }
}
