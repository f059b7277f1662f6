// Stand-in for the Baidu location SDK (a device, not served): one fix, made by LocationClient.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	String cityCode;
	String street;

	/**
	 * Only LocationClient can create a fix here, while the SDK's class has a public constructor
	 * and setters.
	 */
	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * The accuracy of the fix in metres.
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * The map's code of the city the fix lies in, or null when the address is not known (address
	 * type "all" not asked for, or the fix lies outside the cities the stand-in knows).
	 */
	public String getCityCode() {
		return cityCode;
	}

	/**
	 * The street of the fix, or null when the address is not known (address type "all" not asked
	 * for, or the device's Geocoder knows no street there).
	 */
	public String getStreet() {
		return street;
	}
}
