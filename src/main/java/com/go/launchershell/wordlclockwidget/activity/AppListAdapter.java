/*
 * Backs the app picker list: each row shows an app's icon and label and a radio image that is
 * marked when the row's key equals the activity's selectedApp. Rows are recycled, and each reuses
 * the AppViewHolder kept in its view tag. When hasAlarmEntry is set, row 0 is drawn from
 * AlarmAppInfoProvider instead of a ResolveInfo. AppAdapterUpdater builds this adapter on the UI
 * thread once the activity's app list has loaded.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.launchershell.common.util.alarm.AlarmAppInfoProvider;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

import java.util.List;

class AppListAdapter extends BaseAdapter {

    final AppListActivity activity;

    /**
     * The list is kept as given, so getCount and getView read whatever list the activity handed
     * over.
     */
    public AppListAdapter(AppListActivity appListActivity, List list) {
        activity = appListActivity;
        inflater = (LayoutInflater) appListActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = list;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        // Row ids are simply positions, so an id changes whenever the list order changes.
        return i;
    }

    /**
     * The tag lookup only works because every row created here gets an AppViewHolder tag before it
     * is returned.
     */
    public View getView(int position, View view, ViewGroup viewGroup) {
        AppViewHolder holder = null;
        Drawable icon = null;
        String title = null;
        String info = null;
        if (view == null) {
            view = inflater.inflate(R.layout.app_list_item, null);
            holder = new AppViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.app_icon);
            holder.nameView = (TextView) view.findViewById(R.id.app_name);
            holder.checkView = (ImageView) view.findViewById(R.id.app_select);
            view.setTag(holder);
        } else {
            holder = (AppViewHolder) view.getTag();
        }
        // The first row stands for the built-in alarm app when it is offered
        if (position == 0 && activity.hasAlarmEntry) {
            icon = AlarmAppInfoProvider.getInstance(activity).getAppIcon();
            title = activity.getResources().getString(R.string.alarm);
            info = AlarmAppInfoProvider.getInstance(activity).getAppKey();
        } else {
            // A null entry leaves icon, title and info null, so the row keeps whatever the
            // recycled view last showed.
            ResolveInfo resolveInfo = (ResolveInfo) items.get(position);
            if (resolveInfo != null) {
                icon = resolveInfo.activityInfo.loadIcon(activity.getPackageManager()).mutate();
                title = resolveInfo.activityInfo.loadLabel(activity.getPackageManager()).toString();
                info = AppListActivity.appKey(resolveInfo);
            }
        }
        if (icon != null)
            holder.iconView.setImageDrawable(icon);
        if (!title.equals(""))
            holder.nameView.setText(title);
        // info is the same key form that is saved as selectedApp, so this comparison marks the
        // chosen row.
        if (activity.selectedApp != null && activity.selectedApp.equals(info))
            holder.checkView.setImageResource(R.drawable.setting_radio_button_select);
        else
            holder.checkView.setImageResource(R.drawable.setting_radio_button_unselect);
        // With no saved selection, the alarm row is shown as selected by default, overriding the
        // unselect image set just above.
        if (position == 0 && activity.selectedApp == null && activity.hasAlarmEntry)
            holder.checkView.setImageResource(R.drawable.setting_radio_button_select);
        return view;
    }

    private LayoutInflater inflater;
    private List items;
}
