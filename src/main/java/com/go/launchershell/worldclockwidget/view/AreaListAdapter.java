/*
 * Adapts a list of CityEntry items into GL list rows that show each entry's label, its detail text
 * and a radio icon for its selected flag. getView inflates a row only when no recycled view is
 * passed in, keeps that row's child views in an AreaViewHolder stored as the row's tag, and
 * rebinds all three views on every call so a reused row never keeps another position's data. The
 * two icon drawables are built once in the constructor and shared by every row.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.Context;

import com.go.launchershell.wordlclockwidget.handler.CityEntry;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.jiubang.gl.graphics.GLDrawable;
import com.jiubang.gl.view.GLLayoutInflater;
import com.jiubang.gl.view.GLView;
import com.jiubang.gl.view.GLViewGroup;
import com.jiubang.gl.widget.GLBaseAdapter;
import com.jiubang.gl.widget.GLImageView;
import com.jiubang.gl.widget.GLTextViewWrapper;

import java.util.ArrayList;

public class AreaListAdapter extends GLBaseAdapter {
    /**
     * Raw list whose elements getView casts to CityEntry, so an element of any other type throws
     * ClassCastException when its row is drawn.
     */
    private ArrayList areas;
    private GLLayoutInflater inflater;
    private GLDrawable checkedIcon;
    private GLDrawable uncheckedIcon;
    private GLDrawable dateRefresher;
    private GLDrawable cityRefresher;

    /**
     * The two radio icons are also what refresh() lets go of.
     */
    public AreaListAdapter(Context context, ArrayList areas) {
        this.areas = areas;
        inflater = GLLayoutInflater.from(context);
        checkedIcon = new GLDrawable(context.getResources().getDrawable(R.drawable.setting_radio_button_select));
        uncheckedIcon = new GLDrawable(context.getResources().getDrawable(R.drawable.setting_radio_button_unselect));
        // These fields hold the same objects as the two icons, so refresh() clears the very
        // drawables that the rows display.
        dateRefresher = checkedIcon;
        cityRefresher = uncheckedIcon;
    }

    public void refresh() {
        dateRefresher.clear();
        cityRefresher.clear();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public GLView getView(int position, GLView convertView, GLViewGroup parent) {
        AreaViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // views are looked up once.
        if (convertView == null) {
            holder = new AreaViewHolder(this);
            convertView = inflater.inflate(R.layout.areas_list_item, null);
            holder.areaText = (GLTextViewWrapper) convertView.findViewById(R.id.area);
            holder.zoneText = (GLTextViewWrapper) convertView.findViewById(R.id.zoneId);
            holder.zoneText.setText(((CityEntry) areas.get(position)).detail);
            holder.radio = (GLImageView) convertView.findViewById(R.id.radio);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }
        holder.areaText.setText(((CityEntry) areas.get(position)).label);
        holder.zoneText.setText(((CityEntry) areas.get(position)).detail);
        if (((CityEntry) areas.get(position)).selected) {
            holder.radio.setImageDrawable(checkedIcon);
        } else {
            holder.radio.setImageDrawable(uncheckedIcon);
        }
        // The tag is set on both paths, so a freshly inflated row carries its holder when it comes
        // back as convertView.
        convertView.setTag(holder);
        return convertView;
    }

}
