package com.go.launchershell.wordlclockwidget.handler;

/**
 * One city of a widget's list. CityClockManager stores id, name, offset (hours east of UTC),
 * latitude and longitude, and writes the three date texts for the city's current time.
 */
public class CityClock {

	private String cityId;
	private String cityName;
	private float timeZoneOffset;
	private float latitude;
	private float longitude;

	public String dateText = "";
	public String weekdayText = "";
	public String dateWeekText = "";

	/** Set when the city's label is picked in the full view. */
	public boolean selected;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public float getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(float timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void select() {
		selected = true;
	}
}
