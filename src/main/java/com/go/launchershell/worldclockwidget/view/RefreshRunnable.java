/*
 * Runnable that copies the clock data's shifted hour and minute into both MainView clocks, gives
 * the digital clock the 24-hour setting, and then requests a redraw.
 */
package com.go.launchershell.worldclockwidget.view;

class RefreshRunnable implements Runnable {
    final MainView mainView;

    RefreshRunnable(final MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public void run() {
        mainView.digitalClock.setTime(mainView.clockData.getShiftedHour(), mainView.clockData.getShiftedMinute(), mainView.clockData.isClock24Hour());
        mainView.analogClock.setTime(mainView.clockData.getShiftedHour(), mainView.clockData.getShiftedMinute());
        mainView.invalidate();
    }

}
