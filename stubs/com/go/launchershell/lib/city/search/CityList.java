// Stand-in for the city-search server's data: a small list of well-known cities searched by
// CitySearchTask. Names hold no ',' or ';' (the app stores cities in that format).
package com.go.launchershell.lib.city.search;

final class CityList {

	record City(String id, String name, String country, String zone, float latitude,
			float longitude) {
	}

	static final City[] CITIES = {
		new City("1001", "London", "United Kingdom", "Europe/London", 51.51f, -0.13f),
		new City("1002", "Paris", "France", "Europe/Paris", 48.86f, 2.35f),
		new City("1003", "Berlin", "Germany", "Europe/Berlin", 52.52f, 13.40f),
		new City("1004", "Madrid", "Spain", "Europe/Madrid", 40.42f, -3.70f),
		new City("1005", "Rome", "Italy", "Europe/Rome", 41.90f, 12.50f),
		new City("1006", "Moscow", "Russia", "Europe/Moscow", 55.76f, 37.62f),
		new City("1007", "Istanbul", "Turkey", "Europe/Istanbul", 41.01f, 28.98f),
		new City("1008", "Reykjavik", "Iceland", "Atlantic/Reykjavik", 64.15f, -21.94f),
		new City("1009", "Cairo", "Egypt", "Africa/Cairo", 30.04f, 31.24f),
		new City("1010", "Johannesburg", "South Africa", "Africa/Johannesburg", -26.20f, 28.05f),
		new City("1011", "Lagos", "Nigeria", "Africa/Lagos", 6.52f, 3.38f),
		new City("1012", "Nairobi", "Kenya", "Africa/Nairobi", -1.29f, 36.82f),
		new City("1013", "Dubai", "United Arab Emirates", "Asia/Dubai", 25.20f, 55.27f),
		new City("1014", "Tehran", "Iran", "Asia/Tehran", 35.69f, 51.39f),
		new City("1015", "Karachi", "Pakistan", "Asia/Karachi", 24.86f, 67.01f),
		new City("1016", "New Delhi", "India", "Asia/Kolkata", 28.61f, 77.21f),
		new City("1017", "Mumbai", "India", "Asia/Kolkata", 19.08f, 72.88f),
		new City("1018", "Kathmandu", "Nepal", "Asia/Kathmandu", 27.72f, 85.32f),
		new City("1019", "Dhaka", "Bangladesh", "Asia/Dhaka", 23.81f, 90.41f),
		new City("1020", "Bangkok", "Thailand", "Asia/Bangkok", 13.76f, 100.50f),
		new City("1021", "Jakarta", "Indonesia", "Asia/Jakarta", -6.21f, 106.85f),
		new City("1022", "Singapore", "Singapore", "Asia/Singapore", 1.35f, 103.82f),
		new City("1023", "Hong Kong", "China", "Asia/Hong_Kong", 22.32f, 114.17f),
		new City("1024", "Beijing", "China", "Asia/Shanghai", 39.90f, 116.41f),
		new City("1025", "Shanghai", "China", "Asia/Shanghai", 31.23f, 121.47f),
		new City("1026", "Taipei", "Taiwan", "Asia/Taipei", 25.03f, 121.57f),
		new City("1027", "Seoul", "South Korea", "Asia/Seoul", 37.57f, 126.98f),
		new City("1028", "Tokyo", "Japan", "Asia/Tokyo", 35.68f, 139.69f),
		new City("1029", "Adelaide", "Australia", "Australia/Adelaide", -34.93f, 138.60f),
		new City("1030", "Sydney", "Australia", "Australia/Sydney", -33.87f, 151.21f),
		new City("1031", "Auckland", "New Zealand", "Pacific/Auckland", -36.85f, 174.76f),
		new City("1032", "Honolulu", "United States", "Pacific/Honolulu", 21.31f, -157.86f),
		new City("1033", "Anchorage", "United States", "America/Anchorage", 61.22f, -149.90f),
		new City("1034", "Los Angeles", "United States", "America/Los_Angeles", 34.05f, -118.24f),
		new City("1035", "Denver", "United States", "America/Denver", 39.74f, -104.99f),
		new City("1036", "Chicago", "United States", "America/Chicago", 41.88f, -87.63f),
		new City("1037", "New York", "United States", "America/New_York", 40.71f, -74.01f),
		new City("1038", "Toronto", "Canada", "America/Toronto", 43.65f, -79.38f),
		new City("1039", "Mexico City", "Mexico", "America/Mexico_City", 19.43f, -99.13f),
		new City("1040", "Sao Paulo", "Brazil", "America/Sao_Paulo", -23.55f, -46.63f),
		new City("1041", "Buenos Aires", "Argentina", "America/Argentina/Buenos_Aires", -34.60f, -58.38f),
	};

	private CityList() {
	}
}
