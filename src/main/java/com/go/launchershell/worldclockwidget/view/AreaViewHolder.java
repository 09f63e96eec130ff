/*
 * Holds the row views that AreaListAdapter.getView looks up once per inflated row and keeps as the
 * row's tag.
 */
package com.go.launchershell.worldclockwidget.view;

import com.jiubang.gl.widget.GLImageView;
import com.jiubang.gl.widget.GLTextViewWrapper;

class AreaViewHolder {
    final AreaListAdapter adapter;
    GLTextViewWrapper areaText;
    GLTextViewWrapper zoneText;
    GLImageView radio;

    AreaViewHolder(final AreaListAdapter adapter) {
        this.adapter = adapter;
    }

}
