/*
 * Shows the activity's cityNames list as rows of titles. The list is read live from the activity,
 * so SearchHandler only needs to refill it and call notifyDataSetChanged.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;

class CityListAdapter extends BaseAdapter {

    final SearchCityActivity activity;

    CityListAdapter(SearchCityActivity searchCityActivity) {
        activity = searchCityActivity;
    }

    public int getCount() {
        // Unlike getItem, this does not check for null, so cityNames must exist before the list
        // view asks for a count.
        return activity.cityNames.size();
    }

    public Object getItem(int i) {
        return activity.cityNames == null ? null : activity.cityNames.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup parent) {
        CityViewHolder holder = null;
        if (view == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row twice.
            view = activity.inflater.inflate(R.layout.addcity_list_item_layout, parent, false);
            holder = new CityViewHolder(activity);
            holder.titleView = (TextView) view.findViewById(R.id.addcity_list_item_title);
            view.setTag(holder);
        } else
            holder = (CityViewHolder) view.getTag();
        holder.titleView.setText(activity.cityNames.get(position));
        return view;
    }
}
