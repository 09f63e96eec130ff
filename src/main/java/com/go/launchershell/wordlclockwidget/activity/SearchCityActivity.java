/*
 * Lets the user type a city name, runs a CitySearchTask for it behind a cancellable progress
 * dialog, and lists the cities found; tapping a row serializes that city through CityClockManager
 * and finishes with it as the OK result. The listener, task and dialog are kept in fields so
 * onDestroy can drop the pending answer, cancel the query and close the dialog.
 */
package com.go.launchershell.wordlclockwidget.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.go.launchershell.lib.city.search.CitySearchTask;
import com.go.launchershell.wordlclockwidget.handler.CityClock;
import com.go.launchershell.wordlclockwidget.handler.CityClockManager;
import com.go.launchershell.wordlclockwidget.handler.CityQueryResult;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

import java.util.ArrayList;

/**
 * Searches cities by name and returns the picked one as "id,name,offset,latitude,longitude" in
 * the result extra EXTRA_CITY.
 */
public class SearchCityActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String EXTRA_CITY = "city";

	final Handler handler = new SearchHandler(this);
	/** The pending search's callback; null once it has answered or was given up. */
	CitySearchListener searchListener;
	ProgressDialog progressDialog;
	boolean destroyed = false;
	boolean hasResult = false;
	final ArrayList<String> cityNames = new ArrayList<String>();
	CityQueryResult queryResult;
	CityListAdapter cityAdapter;
	ListView cityListView;
	LayoutInflater inflater;
	private EditText queryField;
	private CitySearchTask searchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_city);
		inflater = getLayoutInflater();
		queryField = (EditText) findViewById(R.id.search_query);
		findViewById(R.id.search_button).setOnClickListener(this);
		cityListView = (ListView) findViewById(R.id.city_list);
		cityAdapter = new CityListAdapter(this);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(this);
	}

	/**
	 * A query that is empty after trimming only shows a toast and starts no search.
	 */
	public void onClick(View v) {
		String query = queryField.getText().toString().trim();
		if (query.length() == 0) {
			Toast.makeText(this, R.string.addcity_search_enter_name, Toast.LENGTH_SHORT).show();
			return;
		}
		// Each search gets a fresh listener and task, replacing the fields.
		searchListener = new CitySearchListener(this);
		searchTask = new CitySearchTask(this, searchListener, query);
		// Captured in a final local so the dialog's cancel callback cancels this search's task
		// even if searchTask is replaced later.
		final CitySearchTask task = searchTask;
		// Cancelling the dialog drops the answer; its dismiss listener reports the search as failed.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.addcity_searching), true,
				true, dialog -> task.cancelQuery());
		progressDialog.setOnDismissListener(new SearchDismissListener(this));
		// Executed only after the dialog and its listeners are in place.
		task.execute();
	}

	/**
	 * Assumes the rows are in the order of queryResult's cities, so position picks the tapped
	 * city.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CityClock city = queryResult.getCities().get(position);
		Intent data = new Intent();
		data.putExtra(EXTRA_CITY, CityClockManager.serializeCity(city));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * destroyed and searchListener are cleared before the task is cancelled and the dialog
	 * dismissed, so the dismiss listener fired here already sees the search as given up.
	 */
	@Override
	protected void onDestroy() {
		destroyed = true;
		searchListener = null;
		if (searchTask != null) {
			searchTask.cancelQuery();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
