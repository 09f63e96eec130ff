/*
 * Orders Map.Entry objects ascending by their Float values. The sign of the difference gives -1, 0
 * or 1, so 1.5 against 2.0 gives -1. A NaN difference falls into neither branch and yields 0.
 */
package com.go.launchershell.wordlclockwidget.earth;

import java.util.Comparator;
import java.util.Map;

class EntryComparator implements Comparator {
    final FullView view;

    EntryComparator(FullView view) {
        this.view = view;
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareEntries((Map.Entry)first, (Map.Entry)second);
    }

    public int compareEntries(Map.Entry first, Map.Entry second) {
        float difference = ((Float)first.getValue()).floatValue() - ((Float)second.getValue()).floatValue();
        byte result = 0;
        if(difference > 0.0F) {
            result = 1;
        } else if(difference < 0.0F) {
            result = -1;
        }

        return result;
    }
}
