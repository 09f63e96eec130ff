/*
 * Interface with a single no-argument onTick callback and no return value.
 */
package com.go.launchershell.worldclockwidget.view;

public interface TickListener
{

    public abstract void onTick();
}
