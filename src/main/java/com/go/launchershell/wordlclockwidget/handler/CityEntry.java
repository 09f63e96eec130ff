/*
 * Mutable record of a label, a detail string and a selected flag, with no behaviour of its own.
 */
package com.go.launchershell.wordlclockwidget.handler;

public class CityEntry {
    public String label;
    public String detail;
    public boolean selected;
}
