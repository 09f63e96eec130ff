package com.go.launchershell.wordlclockwidget.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.go.launchershell.common.util.alarm.AlarmAppInfoProvider;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

import java.util.Collections;
import java.util.List;

/**
 * Chooses the app a widget's alarm tap opens: the device's alarm app (first row, when there is one)
 * or any launcher app. The choice is saved where AlarmAppInfoProvider reads it.
 */
public class AppListActivity extends Activity implements OnItemClickListener {

	List apps;
	AppListAdapter appAdapter;
	ListView appListView;
	View loadingView;
	boolean hasAlarmEntry;
	String selectedApp;
	/** Started from elsewhere than the settings screen, which rereads the name itself. */
	boolean needRefresh;
	private int widgetId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);
		needRefresh = !getIntent().getBooleanExtra("is from setting", false);
		widgetId = getIntent().getIntExtra("widgetId", -1);
		selectedApp = getSharedPreferences(AlarmAppInfoProvider.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(AlarmAppInfoProvider.KEY_APP, null);
		appListView = (ListView) findViewById(R.id.app_list);
		appListView.setOnItemClickListener(this);
		loadingView = findViewById(R.id.app_loading);
		new Thread(new AppListLoader(this)).start();
	}

	/** Runs on the loader thread: launcher apps by name, after a null slot for the alarm row. */
	void loadApps() {
		PackageManager pm = getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
		Collections.sort(found, new ResolveInfo.DisplayNameComparator(pm));
		hasAlarmEntry = AlarmAppInfoProvider.getInstance(this).getAppKey() != null;
		if (hasAlarmEntry) {
			found.add(0, null);
		}
		apps = found;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new AlertDialog.Builder(this).setTitle(R.string.setting_alarm_app)
				.setMessage(((AppViewHolder) view.getTag()).nameView.getText())
				.setPositiveButton(android.R.string.ok, new AppSelectListener(this, position))
				.setNegativeButton(android.R.string.cancel, new EmptyDialogClickListener(this))
				.show();
	}

	/** An app's key, "package#activity#0", as the rows show it and the settings store it. */
	static String appKey(ResolveInfo info) {
		return info.activityInfo.packageName + "#" + info.activityInfo.name + "#0";
	}

	/** Stores the row's key; the alarm row's is the provider's. */
	void saveSelection(ResolveInfo info, int position) {
		selectedApp = position == 0 && hasAlarmEntry ? AlarmAppInfoProvider.getInstance(this).getAppKey()
				: appKey(info);
		getSharedPreferences(AlarmAppInfoProvider.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(AlarmAppInfoProvider.KEY_APP, selectedApp).commit();
	}

	/**
	 * Asks the widget to redraw through the per-widget broadcast its date receiver listens to. The
	 * widgets live in the launcher's process, so the broadcast names no package.
	 */
	void refreshWidget() {
		sendBroadcast(ClockService.dateChangeIntent(widgetId));
	}
}
