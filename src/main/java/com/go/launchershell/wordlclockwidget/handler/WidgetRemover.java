/*
 * Deletes one widget's key, its id in decimal, from each of the five named stores, committing each
 * store's edit on its own.
 */
package com.go.launchershell.wordlclockwidget.handler;

import android.content.Context;

/**
 * Clears one widget's entries from every store; other widgets' entries stay.
 */
public class WidgetRemover {

	private static final String[] STORES = { "version", "test_preferences",
			"choosen_areas", "current_show", "setting" };

	private final Context context;

	public WidgetRemover(Context context) {
		this.context = context;
	}

	public void removeWidget(int id) {
		String key = Integer.toString(id);
		for (String name : STORES) {
			// An id a store does not hold leaves that store unchanged.
			PreferenceStore.getPreferences(context, name).edit().remove(key).commit();
		}
	}
}
