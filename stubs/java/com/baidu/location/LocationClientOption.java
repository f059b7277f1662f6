// Stand-in for the Baidu location SDK (a device, not served): what a LocationClient is asked for.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;
	String addrType = "";

	/**
	 * Whether fixes from the GPS provider are used.
	 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * The stand-in reports coordinates as the device gives them, whatever type is asked for.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * Milliseconds between fixes; below 1000 the client reports one fix and stops.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/**
	 * "all" adds the city code and street to each fix.
	 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
