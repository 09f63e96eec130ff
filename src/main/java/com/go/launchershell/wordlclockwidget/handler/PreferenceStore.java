package com.go.launchershell.wordlclockwidget.handler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's named stores (version, test_preferences, choosen_areas, current_show, setting), each
 * keyed by the widget id as a decimal string.
 */
public class PreferenceStore {

	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Called when a widget lets go of its stores. Android keeps the SharedPreferences instances and
	 * every write is committed at once, so the store itself holds nothing to free.
	 */
	public static void release() {
	}
}
