/*
 * Interface exposing an integer width and height, with no units fixed here.
 */
package com.go.launchershell.worldclockwidget.view;

public interface SizeProvider
{

    public abstract int getHeight();

    public abstract int getWidth();
}
