/*
 * Caches the three child views of an app row, so getView avoids repeated findViewById calls.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {

    ImageView checkView;
    ImageView iconView;
    TextView nameView;

    AppViewHolder() {
        super();
    }
}
