package com.go.launchershell.worldclockwidget.view;

/**
 * Redraws about every 100 ms until view.clockRunning is false; an interrupt is only logged and
 * does not stop the loop.
 */
class SoftTestViewRedrawThread extends Thread
{
    final SoftTestView view;

    SoftTestViewRedrawThread(SoftTestView owner)
    {
        view = owner;
    }

    public void run()
    {
        do
        {
            if (!view.clockRunning)
                break;
            view.syncSecond();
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
