/*
 * Keeps the list of up to four cities for one widget and computes the local and per-city time and
 * date texts that a ClockHost displays. The list is stored per widget id as a semicolon-separated
 * string of comma-separated fields. The constructor registers observers for the system date format
 * and 12/24-hour setting and a time broadcast receiver, then loads preferences on a background
 * thread; the receiver, query listener and preference listener do nothing until that thread sets
 * active. Add, replace and remove run under the cityIds lock, save the list, recompute times and
 * notify the host. A city update queries each stored city in turn, copies changed time zone
 * offsets back, and reports the outcome to the clock service by intent.
 */
package com.go.launchershell.wordlclockwidget.handler;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.Toast;

import com.go.launchershell.lib.city.search.CitySearchCallback;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class CityClockManager implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Index 0 is the 12-hour pattern and index 1 the 24-hour pattern; updateTime sets
	 * timeFormatIndex from the system setting to pick one.
	 */
	private static String[] TIME_FORMATS = new String[] { "hh:mm", "kk:mm" };
	private int hour;
	private int minute;
	private int month;
	private int dayOfMonth;
	/**
	 * Hour and minute of the selected city, obtained by moving device time by that city's offset
	 * minus timeZoneOffset.
	 */
	private int shiftedHour;
	private int shiftedMinute;
	private boolean timeReady;

	/**
	 * Position of the shown city in cities; clampIndex keeps it in 0..cityCount-1, or 0 for an
	 * empty list, and stores it under the widget id.
	 */
	private int currentIndex = 0;
	/**
	 * Number of filled slots at the front of cities; slots from cityCount on may still hold old
	 * references but are never read as cities.
	 */
	int cityCount = 0;

	/**
	 * addCity refuses a fifth city, and parseCities stops after this many entries because it
	 * bounds on cities.length.
	 */
	private final int MAX_CITIES = 4;
	/**
	 * removeCity refuses to go below this count and shows a toast instead.
	 */
	private final int MIN_CITIES = 1;
	private boolean enabled = true;
	/**
	 * Device offset from UTC in hours, for example 5.5 for +05:30; each city's shift is its own
	 * offset minus this value.
	 */
	private float timeZoneOffset;
	/**
	 * The preference files below key their entries by the widget id as a decimal string, so
	 * several widgets share one file.
	 */
	private SharedPreferences citiesPrefs;
	private SharedPreferences enabledPrefs;
	private SharedPreferences versionPrefs;
	private SharedPreferences settingsPrefs;

	private SharedPreferences currentIndexPrefs;

	/**
	 * Last list read or written, such as "a,A,8.0,1.5,2.5;b,B,-5.0,3.0,4.0";
	 * onSharedPreferenceChanged compares against it to skip lists this manager already holds.
	 */
	private String cityListString = null;

	/**
	 * Fallback used when no list is stored; it stays null, and parseCities returns early on null,
	 * so the current cities are kept.
	 */
	private String defaultCityList = null;

	// Ids of the cities in the list, used to reject duplicates
	ArrayList cityIds = new ArrayList();

	/**
	 * Written under the widget id on every load; only a stored version of 0 triggers
	 * resetPreferences.
	 */
	private final int SETTINGS_VERSION = 3;
	/**
	 * The settings string is "date;weekday[;city]", where 0 hides a part; these values give its
	 * minimum length, full length and field positions.
	 */
	private int SETTINGS_FULL_LENGTH = 3;
	private int SETTINGS_MIN_LENGTH = 2;
	private int SHOW_DATE_INDEX = 0;
	private int SHOW_WEEKDAY_INDEX = 1;
	private int SHOW_CITY_INDEX = 2;

	private boolean showDate = true;
	private boolean showWeekday = true;
	private boolean showCityName = true;

	private final int MAX_LINES = 5;
	private final int LAYOUT_NONE = 0;
	private final int LAYOUT_SINGLE = 1;
	private final int LAYOUT_DOUBLE = 2;
	private final int LAYOUT_TRIPLE = 3;
	private final int LAYOUT_QUAD = 4;

	/**
	 * Fixed-size slots indexed 0..cityCount-1, kept packed by removeCity shifting later entries
	 * left.
	 */
	CityClock[] cities = new CityClock[MAX_CITIES];

	/**
	 * Used whenever the system date format is missing or lacks any of yyyy, MM or dd.
	 */
	private final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	private String dateFormat = DEFAULT_DATE_FORMAT;
	private String dateText = new String();
	private String weekdayText = new String();
	private String timeText = new String();
	private int timeFormatIndex = 0;

	/**
	 * Set true by InitTask after loading and false by release; event handlers check it before
	 * touching the list.
	 */
	boolean active = false;

	private Context context;
	private ContentResolver resolver;
	ClockHost host;
	private Handler handler;
	private DateFormatObserver dateObserver;
	private TimeFormatObserver timeFormatObserver;
	private int widgetId;
	/**
	 * Refreshed by updateTime; RefreshDoneTask hands it to the host.
	 */
	boolean is24Hour;
	private final BroadcastReceiver timeReceiver = new TimeChangeReceiver(this);

	/**
	 * Query now running; startQuery cancels it before starting another, and the listener clears it
	 * when the chain ends.
	 */
	com.go.launchershell.lib.city.search.CitySearchTask cityQuery = null;

	CityClock queriedCity = new CityClock();
	private boolean cityOffsetsChanged = false;
	/**
	 * Cities still to query after the current one; the next index is cityCount -
	 * pendingQueryCount. With 3 cities it goes 2, 1, 0 while cities 0, 1 and 2 are queried.
	 */
	int pendingQueryCount = 0;
	private CitySearchCallback queryListener = new CityQueryListener(this);

	public CityClockManager(Context c, ClockHost h, int wid) {

		context = c;
		widgetId = wid;
		resolver = context.getContentResolver();

		handler = new Handler();
		dateObserver = new DateFormatObserver(this, handler);
		timeFormatObserver = new TimeFormatObserver(this, handler);
		// Both observers receive onChange through this Handler, which belongs to the thread that
		// built the manager.
		resolver.registerContentObserver(
				Settings.System.getUriFor(Settings.System.DATE_FORMAT), true,
				dateObserver);
		resolver.registerContentObserver(
				Settings.System.getUriFor(Settings.System.TIME_12_24), true,
				timeFormatObserver);

		// A format is kept only if it has a four-digit year, month and day; "MM-dd-yyyy" is kept,
		// while "dd/MM/yy" falls back to yyyy-MM-dd.
		dateFormat = Settings.System.getString(resolver,
				Settings.System.DATE_FORMAT);
		
		if (dateFormat == null || !dateFormat.contains("yyyy") || !dateFormat.contains("MM") || !dateFormat.contains("dd")) {
			dateFormat = DEFAULT_DATE_FORMAT;
		}
		
		host = h;

		// The receiver is registered before loading finishes but ignores broadcasts until the load
		// thread sets active.
		registerTimeReceiver();

		(new Thread(new InitTask(this))).start();
	}

	/**
	 * Runs on InitTask's thread. It opens the preference files, migrates by stored version, reads
	 * the list and index for this widget, starts listening for changes, reads the display flags
	 * and clamps the index to the parsed list.
	 */
	final void loadPreferences() {

		versionPrefs = PreferenceStore.getPreferences(context, "version");

		// A stored 0, which is also the result when nothing is stored, marks a widget that was
		// never initialised.
		int version = versionPrefs.getInt(Integer.toString(widgetId), 0);

		enabledPrefs = PreferenceStore.getPreferences(context, "test_preferences");
		citiesPrefs = PreferenceStore.getPreferences(context, "choosen_areas");
		currentIndexPrefs = PreferenceStore.getPreferences(context, "current_show");

		enabled = enabledPrefs.getBoolean(Integer.toString(widgetId), true);

		// Versions 0, 1 and 2 all start the clock service, and version 0 first wipes the list and
		// index; every version then ends as SETTINGS_VERSION.
		if (version == 0) {
			resetPreferences();
			launchClockService();
		}

		if (version == 1) {
			launchClockService();
		}

		if (version == 2) {
			launchClockService();
		}

		versionPrefs.edit().putInt(Integer.toString(this.widgetId), SETTINGS_VERSION).commit();

		// After a reset the stored list is "", so parseCities returns at once and cityCount stays
		// 0.
		cityListString = citiesPrefs.getString(Integer.toString(this.widgetId),
				defaultCityList);
		parseCities();
		currentIndex = currentIndexPrefs
				.getInt(Integer.toString(this.widgetId), 0);

		settingsPrefs = PreferenceStore.getPreferences(context, "setting");
		// onSharedPreferenceChanged tells the two files apart by reference, so both listeners
		// share this one object.
		settingsPrefs.registerOnSharedPreferenceChangeListener(this);
		citiesPrefs.registerOnSharedPreferenceChangeListener(this);

		loadSettings();

		// The stored index may point past a shorter parsed list, so it is clamped last.
		clampIndex();
	}

	/**
	 * Returns null for any index outside 0..cityCount-1.
	 */
	public CityClock getCity(int index) {
		if ((index < 0) || (index >= this.cityCount))
			return null;
		return this.cities[index];
	}

	public CityClock getCurrentCity() {
		if (this.cityCount < 1)
			return null;
		return this.cities[this.currentIndex];
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * Wraps around: with 3 cities, index 0 becomes (0 - 1 + 3) % 3 = 2. Adding cityCount keeps the
	 * operand non-negative, because Java's % takes the sign of the dividend.
	 */
	public int selectPrevious() {
		if (this.cityCount < 2) {
			return this.currentIndex;
		}
		this.currentIndex = ((this.currentIndex - 1 + this.cityCount) % this.cityCount);
		clampIndex();
		updateTime();
		return this.currentIndex;
	}

	/**
	 * Wraps around: with 3 cities, index 2 becomes (2 + 1 + 3) % 3 = 0.
	 */
	public int selectNext() {
		if (this.cityCount < 2) {
			return this.currentIndex;
		}
		this.currentIndex = ((this.currentIndex + 1 + this.cityCount) % this.cityCount);
		clampIndex();
		updateTime();
		return this.currentIndex;
	}

	/**
	 * With a single city, this and getNextCity return the current city rather than null.
	 */
	public CityClock getPreviousCity() {
		if (this.cityCount < 1)
			return null;
		if (this.cityCount < 2)
			return this.cities[this.currentIndex];
		return this.cities[((this.currentIndex - 1 + this.cityCount) % this.cityCount)];
	}

	public CityClock getNextCity() {
		if (this.cityCount < 1)
			return null;
		if (this.cityCount < 2)
			return this.cities[this.currentIndex];
		return this.cities[((this.currentIndex + 1 + this.cityCount) % this.cityCount)];
	}

	/**
	 * Reloads the index and the list for the current widget id from storage, recomputes local and
	 * city times and the device offset, then tells the host. If no list is stored, the parsed
	 * cities stay as they were.
	 */
	public void refresh() {
		this.currentIndex = currentIndexPrefs.getInt(Integer
				.toString(this.widgetId), 0);
		clampIndex();
		this.cityListString = citiesPrefs.getString(
				Integer.toString(this.widgetId), this.defaultCityList);
		parseCities();
		updateTime();
		updateTimeZoneOffset();

		this.host.onCitiesChanged();
	}

	public void setWidgetId(int wid) {
		this.widgetId = wid;
		// reset empties the in-memory state before refresh reads the new widget's entries.
		reset();
		refresh();
	}

	/**
	 * Because cityListString is nulled, parseCities returns at once; the array keeps its old
	 * references, but cityCount 0 hides them.
	 */
	public void reset() {
		this.currentIndex = 0;
		this.cityCount = 0;
		this.cityListString = null;
		parseCities();
		updateTime();
		updateTimeZoneOffset();

		this.host.onCitiesChanged();
	}

	/**
	 * Joins cities 0..cityCount-1 with ';' and commits them under the widget id; cities[0] is
	 * written unconditionally, so at least one city is required.
	 */
	private void saveCities() {
		StringBuilder s = new StringBuilder();

		s.append(serializeCity(cities[0]));

		for (int i = 1; i < this.cityCount; i++) {
			s.append(";").append(serializeCity(cities[i]));
		}

		this.cityListString = s.toString();
		this.citiesPrefs.edit()
				.putString(Integer.toString(this.widgetId), this.cityListString)
				.commit();
	}

	/**
	 * Rebuilds cities and cityIds from cityListString under the cityIds lock. A null or empty
	 * string leaves everything untouched, and entries past MAX_CITIES are dropped.
	 */
	private void parseCities() {
		if ((this.cityListString == null) || (this.cityListString.equals(""))) {
			return;
		}
		synchronized (this.cityIds) {
			this.cityIds.clear();
			this.cityCount = 0;

			for (int i = 0; i < MAX_CITIES; i++) {
				this.cities[i] = null;
			}

			for (String cityString : cityListString.split(";")) {
				if (this.cityCount >= this.cities.length) {
					return;
				}
				this.cities[this.cityCount] = parseCity(cityString);
				this.cityIds.add(this.cities[this.cityCount].getCityId());

				this.cityCount += 1;
			}
		}
	}

	/**
	 * Returns null for fewer than five fields. With more fields, the extras are treated as sitting
	 * between the name and the numbers, so the numbers come from the last three fields. For
	 * example, "id,x,y,8.0,1.5,2.5" gives groupCount 1: offset 8.0 from field 3, latitude 1.5,
	 * longitude 2.5, and name "x". A non-numeric number field throws NumberFormatException.
	 */
	private CityClock parseCity(String string) {
		String[] fields = string.split(",");
		int numFields = fields.length;

		if (numFields < 5) {
			return null;
		}

		int idIndex = 0;
		int nameIndex = 1;
		int firstNumIndex = 2;
		int secondNumIndex = 3;
		int thirdNumIndex = 4;
		int groupCount = numFields - thirdNumIndex - 1;

		CityClock newCity = new CityClock();
		newCity.setCityId(fields[(idIndex + 0)]);

		String cityName = new String();
		for (int i = 0; i <= groupCount; i++) {
			cityName += fields[(idIndex + i)];
		}
		newCity.setCityName(fields[(nameIndex + 0)]);
		newCity.setTimeZoneOffset(Float.parseFloat(fields[(firstNumIndex + groupCount)]));
		newCity.setLatitude(Float.parseFloat(fields[(secondNumIndex + groupCount)]));
		newCity.setLongitude(Float.parseFloat(fields[(thirdNumIndex + groupCount)]));

		return newCity;
	}

	/**
	 * Field order matches parseCity: id, name, offset, latitude, longitude; floats use
	 * Float.toString, so 5.5 stays "5.5".
	 */
	public static String serializeCity(CityClock city) {
		return city.getCityId() + "," + city.getCityName() + "," + city.getTimeZoneOffset() + "," + city.getLatitude()
				+ "," + city.getLongitude();
	}

	/**
	 * Stored per widget id and read back in loadPreferences, with true as the default.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.enabledPrefs.edit()
				.putBoolean(Integer.toString(this.widgetId), this.enabled)
				.commit();
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * TIME_TICK arrives each minute; the custom action is the one that starts a city update in
	 * TimeChangeReceiver.
	 */
	public void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.TIME_TICK");
		filter.addAction("android.intent.action.TIME_SET");
		filter.addAction("android.intent.action.DATE_CHANGED");
		filter.addAction("android.intent.action.TIMEZONE_CHANGED");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		filter.addAction("com.go.launchershell.wordlclockwidget.startUpdateCitysUpdate");
		this.context.registerReceiver(this.timeReceiver, filter);
	}

	/**
	 * Recomputes times off the calling thread; RefreshTask then posts the 24-hour flag to the host
	 * on the UI thread.
	 */
	final void refreshAsync() {
		(new Thread(new RefreshTask(this))).start();
	}

	public boolean isClock24Hour() {
		return check24HourFormat();
	}

	public int getShiftedHour() {
		return shiftedHour;
	}

	public int getShiftedMinute() {
		return shiftedMinute;
	}

	public int getCityCount() {
		return this.cityCount;
	}

	/**
	 * Time.gmtoff is in seconds and includes daylight saving, so 19800 gives 5.5 hours. Times are
	 * recomputed before the host gets onTimeTick on the UI thread.
	 */
	final void updateTimeZoneOffset() {
		Time localTime = new Time();
		localTime.setToNow();

		this.timeZoneOffset = localTime.gmtoff / 3600.0F;

		updateTime();

		host.runOnUiThread(new TimeZoneUpdateTask(this));
	}

	/**
	 * Undoes the registrations made by the constructor and loadPreferences; settingsPrefs and
	 * citiesPrefs are assigned only in loadPreferences, so that must have run.
	 */
	public void release() {
		this.active = false;
		this.context.unregisterReceiver(this.timeReceiver);
		this.settingsPrefs.unregisterOnSharedPreferenceChangeListener(this);
		this.citiesPrefs.unregisterOnSharedPreferenceChangeListener(this);
		this.resolver.unregisterContentObserver(this.dateObserver);
		this.resolver.unregisterContentObserver(this.timeFormatObserver);

		PreferenceStore.release();
	}

	/**
	 * Broadcasts this widget id in the extra "widgetID" so that a receiver of this action can
	 * remove the widget.
	 */
	public void requestRemoveWidget() {
		Intent removeWidget = new Intent(
				" com.go.launchershell.wordlclockwidget.REMOVE.WIDGET");
		removeWidget.putExtra("widgetID", this.widgetId);
		this.context.sendBroadcast(removeWidget);
	}

	/**
	 * Fills the device-local hour, minute, month and day and the date and weekday texts, then
	 * shifts the same calendar to the selected city for shiftedHour, shiftedMinute and timeText.
	 * Example: city offset 5.5 and device offset 8.0 give -2.5; the minute step adds (int)(-0.5 *
	 * 60) = -30 and the hour step adds -2, so 12:00 becomes 09:30. Finally every city's date texts
	 * are refreshed.
	 */
	final void updateTime() {
		Calendar localCalendar = Calendar.getInstance();

		// MONTH is zero-based.
		this.hour = localCalendar.get(Calendar.HOUR_OF_DAY);
		this.minute = localCalendar.get(Calendar.MINUTE);
		this.month = localCalendar.get(Calendar.MONTH);
		this.dayOfMonth = localCalendar.get(Calendar.DAY_OF_MONTH);

		this.timeReady = true;

		is24Hour = check24HourFormat();

		if (this.is24Hour) {
			timeFormatIndex = 1;
		} else {
			timeFormatIndex = 0;
		}

		dateText = DateFormat.format(dateFormat, new Date()).toString();
		// The weekday comes from the unshifted device calendar, so it can differ from the selected
		// city's weekday.
		weekdayText = DateUtils.getDayOfWeekString(localCalendar.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);

		if (this.cityCount > 0) {
			float fixedOffset = this.cities[this.currentIndex].getTimeZoneOffset()
					- this.timeZoneOffset;
			localCalendar.add(Calendar.MINUTE, (int) (fixedOffset % 1.0F * 60.0F));
			// Adding to Calendar.HOUR moves the time by whole hours.
			localCalendar.add(Calendar.HOUR, (int) fixedOffset);
		}

		shiftedHour = localCalendar.get(Calendar.HOUR_OF_DAY);
		shiftedMinute = localCalendar.get(Calendar.MINUTE);

		timeText = DateFormat.format(TIME_FORMATS[timeFormatIndex],
				localCalendar.getTime()).toString();

		updateCityTimes();
	}

	/**
	 * Device-local time as fractional hours, for example 14:30 gives 14.5; the city shift is not
	 * applied.
	 */
	public float getHourFloat() {
		return this.hour + this.minute / 60f;
	}

	public float getTimeZoneOffset() {
		return this.timeZoneOffset;
	}

	/**
	 * Zero-based month plus day/30, so 15 March gives 2 + 0.5 = 2.5.
	 */
	public float getMonthProgress() {
		return this.month + this.dayOfMonth / 30f;
	}

	/**
	 * Shifts one calendar by each city's offset difference, formats that city's date and weekday,
	 * then subtracts the same whole hours and minutes so the next city starts again from device
	 * time.
	 */
	private void updateCityTimes() {
		Calendar c = Calendar.getInstance();

		for (int i = 0; i < this.cityCount; i++) {
			float t = this.cities[i].getTimeZoneOffset() - this.timeZoneOffset;

			c.add(Calendar.HOUR_OF_DAY, (int) t);
			c.add(Calendar.MINUTE, (int) (t % 1.0F * 60.0F));

			this.cities[i].dateText = DateFormat.format(dateFormat, c.getTime())
					.toString();

			this.cities[i].weekdayText = DateUtils.getDayOfWeekString(
					c.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);

			this.cities[i].dateWeekText = (this.cities[i].dateText + " . " + this.cities[i].weekdayText);
			c.add(Calendar.HOUR_OF_DAY, (int) -t);
			c.add(Calendar.MINUTE, (int) -(t % 1.0F * 60.0F));
		}
	}

	private boolean check24HourFormat() {
		return DateFormat.is24HourFormat(this.context);
	}

	/**
	 * Date and weekday are joined by four spaces; the trailing period is left off for zh-CN, zh-HK
	 * and zh-TW.
	 */
	public String getDisplayDate() {
		if (isChineseLocale()) {
			return (dateText + "    " + weekdayText);
		} else {
			return (dateText + "    " + weekdayText + ".");
		}
	}

	/**
	 * Called by DateFormatObserver. It reapplies the constructor's format check but rewrites only
	 * the local dateText; city date texts change on the next updateTime.
	 */
	public void onDateChanged() {
		this.dateFormat = Settings.System.getString(this.resolver,
				Settings.System.DATE_FORMAT);

		if (this.dateFormat == null || !this.dateFormat.contains("yyyy") || !this.dateFormat.contains("MM") || !this.dateFormat.contains("dd")) {
			this.dateFormat = DEFAULT_DATE_FORMAT;
		}
		
		this.dateText = DateFormat.format(this.dateFormat, new Date())
				.toString();

		this.host.onDateChanged();
	}

	/**
	 * Builds "language-country" from the default locale, such as "zh-TW", and compares it with
	 * three Chinese tags.
	 */
	private boolean isChineseLocale() {
		String str = null;
		try {
			str = String.format("%s-%s", new Object[] {
					Locale.getDefault().getLanguage(),
					Locale.getDefault().getCountry() });
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		}
		return (str.equals("zh-CN")) || (str.equals("zh-HK"))
				|| (str.equals("zh-TW"));
	}

	/**
	 * The arrays must hold at least MAX_CITIES entries. Slots from cityCount on get empty names
	 * and times, while their longitudes and latitudes are left untouched. Times use the same
	 * minute-then-hour shift as updateTime.
	 */
	public void fillCityData(String[] names, String[] times, float[] longitudes,
			float[] latitudes) {

		for (int i = 0; i < this.cityCount; i++) {
			names[i] = this.cities[i].getCityName();
			longitudes[i] = this.cities[i].getLongitude();
			latitudes[i] = this.cities[i].getLatitude();

			Calendar c = Calendar.getInstance();
			float t = this.cities[i].getTimeZoneOffset() - this.timeZoneOffset;

			c.add(Calendar.MINUTE, (int) (t % 1.0F * 60.0F));
			c.add(Calendar.HOUR_OF_DAY, (int) t);

			times[i] = DateFormat.format(TIME_FORMATS[timeFormatIndex],
					c.getTime()).toString();
		}

		for (int i = this.cityCount; i < MAX_CITIES; i++) {
			names[i] = "";
			times[i] = "";
		}
	}

	/**
	 * Shifts later cities left, saves, recomputes, and decrements the current index when the
	 * removed slot was at or before it. For example, removing 0 while 2 is current gives 1, and
	 * removing the current 0 gives -1, which clampIndex lifts to 0.
	 */
	public boolean removeCity(int index) {
		if (this.cityCount > MIN_CITIES) {
			synchronized (this.cityIds) {
				this.cityIds.remove(this.cities[index].getCityId());

				for (int i = index; i < this.cityCount - 1; i++) {
					this.cities[i] = this.cities[(i + 1)];
				}
				this.cityCount -= 1;
				saveCities();
				updateTime();
				updateCityTimes();

				if (index <= this.currentIndex) {
					this.currentIndex -= 1;
				}

				clampIndex();
				this.host.onCityRemoved(index);
				this.host.onCitiesChanged();
				return true;
			}
		}
		Toast.makeText(this.context, R.string.min_num_now, Toast.LENGTH_LONG)
				.show();
		return false;
	}

	/**
	 * Rejects an index at or past cityCount, a null city, or an id already listed, which includes
	 * the id of the city being replaced; only the duplicate case shows a toast.
	 */
	public boolean replaceCity(int index, CityClock newCity) {
		if ((index >= this.cityCount) || (newCity == null)) {
			return false;
		}
		synchronized (this.cityIds) {
			if (this.cityIds.contains(newCity.getCityId())) {
				Toast.makeText(this.context, R.string.cityexists,
						Toast.LENGTH_LONG).show();
				return false;
			}
			this.cityIds.remove(this.cities[index].getCityId());
			this.cities[index] = newCity;
			this.cityIds.add(this.cities[index].getCityId());
			saveCities();
			updateTime();
			updateCityTimes();
			this.host.onCitiesChanged();
			return true;
		}
	}

	/**
	 * A string that parses to null makes replaceCity return false.
	 */
	public boolean replaceCityFromString(int index, String str) {
		return replaceCity(index, parseCity(str));
	}

	/**
	 * Appends a city after checking capacity and duplicate id, each refusal showing a toast. The
	 * host gets onCitiesChanged before onCityAdded.
	 */
	public boolean addCity(CityClock city) {
		if (MAX_CITIES <= this.cityCount) {
			Toast.makeText(this.context, R.string.max_num_now,
					Toast.LENGTH_LONG).show();

			return false;
		}
		synchronized (this.cityIds) {
			if (this.cityIds.contains(city.getCityId())) {
				Toast.makeText(this.context, R.string.cityexists,
						Toast.LENGTH_LONG).show();

				return false;
			}
			this.cities[this.cityCount] = city;
			this.cityCount += 1;
			this.cityIds.add(city.getCityId());
			saveCities();
			updateTime();
			updateCityTimes();
			this.host.onCitiesChanged();
			this.host.onCityAdded();
			return true;
		}
	}

	/**
	 * A string with fewer than five fields yields false without any toast.
	 */
	public boolean addCityFromString(String str) {
		CityClock city = parseCity(str);
		return city == null ? false : addCity(city);
	}

	/**
	 * Same capacity check and toast as addCity, without changing anything.
	 */
	public boolean canAddCity() {
		if (MAX_CITIES <= this.cityCount) {
			Toast.makeText(this.context, R.string.max_num_now,
					Toast.LENGTH_LONG).show();

			return false;
		}
		return true;
	}

	/**
	 * clear() wipes every widget's entries in both files, not only this one's; afterwards this
	 * widget gets an empty list, index 0 and version 1.
	 */
	private void resetPreferences() {
		this.citiesPrefs.edit().clear().commit();
		this.currentIndexPrefs.edit().clear().commit();

		this.citiesPrefs.edit()
				.putString(Integer.toString(this.widgetId), "").commit();

		currentIndexPrefs.edit().putInt(Integer.toString(this.widgetId), 0)
				.commit();
		versionPrefs.edit().putInt(Integer.toString(this.widgetId), 1).commit();
	}

	/**
	 * For example, count 3 with index 5 gives 2, and count 0 gives max(0, -1) = 0. The result is
	 * committed on every call.
	 */
	private void clampIndex() {
		this.currentIndex = Math.max(0,
				Math.min(this.cityCount - 1, this.currentIndex));

		currentIndexPrefs
				.edit()
				.putInt(Integer.toString(this.widgetId), this.currentIndex)
				.commit();
	}

	/**
	 * Starts the clock service within this package with a boolean extra, then records
	 * SETTINGS_VERSION for this widget.
	 */
	private void launchClockService() {
		Intent startMyIntent = new Intent(
				"com.go.launchershell.wordlclockwidget.activity.ClockService");
		Bundle bundle = new Bundle();
		bundle.putBoolean("update data to 2", true);
		startMyIntent.putExtras(bundle);
		startMyIntent.setPackage(context.getPackageName());
		this.context.startService(startMyIntent);
		this.versionPrefs.edit().putInt(Integer.toString(this.widgetId), SETTINGS_VERSION)
				.commit();
	}

	/**
	 * Copies the query result's offset onto every stored city whose id matches by reference or
	 * equals and whose offset differs, then sets cityOffsetsChanged. Returns true for any non-null
	 * city and false for null.
	 */
	boolean syncCityOffsets(CityClock city) {
		int i = 0;
		if (city != null) {
			for (i = 0; i < this.cityCount; i++) {
				if (((this.cities[i].getCityId() == city.getCityId()) || (this.cities[i]
						.getCityId().equals(city.getCityId())))
						&& (this.cities[i].getTimeZoneOffset() != city.getTimeZoneOffset())) {
					this.cities[i].setTimeZoneOffset(city.getTimeZoneOffset());
					this.cityOffsetsChanged = true;
				}
			}
			return true;
		}
		return i != 0;
	}

	/**
	 * Starts the query chain at city 0, with the rest counted in pendingQueryCount; an empty list
	 * reports success at once.
	 */
	public void requestCityUpdate() {
		if (this.active) {
			if (this.cityCount <= 0) {
				sendUpdateResult(true);
			} else {
				this.pendingQueryCount = (this.cityCount - 1);
				startQuery(this.cities[0].getCityId());
			}
		}
	}

	/**
	 * Success is reported first; only if some offset changed is the list saved and the device
	 * offset and times recomputed.
	 */
	public void finishCityUpdate() {
		if (this.active) {
			sendUpdateResult(true);

			if (this.cityOffsetsChanged) {
				saveCities();
				updateTimeZoneOffset();
			}
		}
	}

	/**
	 * Only one query runs at a time; its results reach queryListener.
	 */
	void startQuery(String cityId) {
		if (this.cityQuery != null) {
			this.cityQuery.cancelQuery();
		}
		this.cityQuery = new com.go.launchershell.lib.city.search.CitySearchTask(this.context, 1, queryListener,
				cityId, true);
		this.cityQuery.execute();
	}

	void sendUpdateResult(boolean success) {
		startClockServiceWithResult(success);
	}

	/**
	 * Reads "d;w[;c]" for this widget, where 0 hides a part and any other integer shows it. Fewer
	 * than two values change nothing, and the city flag is read only when exactly three values are
	 * present. For example, "1;0" hides the weekday and leaves the city flag unchanged. A
	 * non-integer value throws NumberFormatException.
	 */
	final void loadSettings() {
		String settings = this.settingsPrefs.getString(
				Integer.toString(this.widgetId), null);

		if (settings != null) {
			String[] values = settings.split(";");
			int nValues = values.length;

			if (nValues >= this.SETTINGS_MIN_LENGTH) {
				if (Integer.parseInt(values[this.SHOW_DATE_INDEX]) == 0) {
					this.showDate = false;
				} else {
					this.showDate = true;
				}

				if (Integer.parseInt(values[this.SHOW_WEEKDAY_INDEX]) == 0) {
					this.showWeekday = false;
				} else {
					this.showWeekday = true;
				}

				if (nValues == this.SETTINGS_FULL_LENGTH) {
					if (Integer.parseInt(values[this.SHOW_CITY_INDEX]) == 0) {
						this.showCityName = false;
					} else {
						this.showCityName = true;
					}
				}
			}
		}
	}

	public boolean isShowDate() {
		return this.showDate;
	}

	public boolean isShowWeekday() {
		return this.showWeekday;
	}

	public boolean isShowCity() {
		return this.showCityName;
	}

	/**
	 * Sends the outcome of a city update to the clock service in the "updateResult" extra.
	 */
	private void startClockServiceWithResult(boolean result) {
		Intent startMyIntent = new Intent(
				"com.go.launchershell.wordlclockwidget.activity.ClockService");
		Bundle bundle = new Bundle();
		bundle.putBoolean("updateResult", result);
		startMyIntent.putExtras(bundle);
		startMyIntent.setPackage(context.getPackageName());
		context.startService(startMyIntent);
	}

	/**
	 * Any key change in the settings file reloads them on a new thread, but only after
	 * initialisation. A list for this widget that another manager (the full view's) stored is
	 * reloaded on the UI thread once that manager is done; a list this one saved is already shown,
	 * and a removed entry (the widget itself removed) leaves nothing to show.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		if (pref == this.citiesPrefs) {
			String list = pref.getString(key, null);
			if (this.active && Integer.toString(this.widgetId).equals(key) && list != null
					&& !list.equals(this.cityListString)) {
				this.host.runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}
		} else if (this.active) {
			(new Thread(new SettingsLoadTask(this))).start();
		}
	}

	public int getNumCities() {
		return this.cityCount;
	}

	/**
	 * Returns null for an index at or past cityCount.
	 */
	public String getCityName(int index) {
		return index < this.cityCount ? this.cities[index].getCityName() : null;
	}

}
