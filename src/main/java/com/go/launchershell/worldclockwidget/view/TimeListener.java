/*
 * Interface with a single no-argument onTimeChanged callback and no return value.
 */
package com.go.launchershell.worldclockwidget.view;

public interface TimeListener
{

    public abstract void onTimeChanged();
}
