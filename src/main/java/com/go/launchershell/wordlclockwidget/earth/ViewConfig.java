/*
 * Shared static settings; both shaders' camera setup writes aspectRatio.
 */
package com.go.launchershell.wordlclockwidget.earth;

public class ViewConfig {
   public static float aspectRatio;
   public static boolean enabled = true;
}
