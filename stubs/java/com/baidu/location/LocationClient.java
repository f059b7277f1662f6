// Stand-in for the Baidu location SDK (a device, not served): reports the location Android's LocationManager knows.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * After start(), each scan reports the newest fix the device's LocationManager knows, and every fix
 * the device gets meanwhile is reported too, to the registered listeners on the main thread. With
 * no fix known nothing is reported. A scan span of 1000 ms or more repeats the scan until stop();
 * a shorter one reports a single fix. With address type "all" a fix in Beijing or Shanghai gets
 * the map's city code, and the street comes from the device's Geocoder when it knows one.
 */
public class LocationClient {

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	// The passive provider hears the fixes of every provider, each once.
	private final LocationListener deviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			Location newest = null;
			for (String provider : locationManager.getAllProviders()) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && isWanted(location)
						&& (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			// With no known fix the listeners hear nothing, whereas the SDK reports a failed fix
			// through its location type.
			if (newest != null) {
				report(newest);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Listeners can only be added here, since the SDK's unRegisterLocationListener has no
	 * counterpart.
	 */
	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
				Math.max(option.scanSpan, 0), 0, deviceListener, Looper.getMainLooper());
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		locationManager.removeUpdates(deviceListener);
	}

	private boolean isWanted(Location location) {
		// With openGps off, GPS fixes are dropped rather than GPS being left off; fixes from other
		// providers still pass.
		return option.openGps || !LocationManager.GPS_PROVIDER.equals(location.getProvider());
	}

	private void report(Location location) {
		// An update queued before stop() is dropped.
		if (!started || !isWanted(location)) {
			return;
		}
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(),
				location.getAccuracy());
		if ("all".equals(option.addrType)) {
			addAddress(fix);
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
		if (option.scanSpan < 1000) {
			stop();
		}
	}

	// The street comes from the device's geocoder, if it has one that knows the place.
	private void addAddress(BDLocation fix) {
		fix.cityCode = cityCode(fix.getLatitude(), fix.getLongitude());
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(),
					fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				fix.street = addresses.get(0).getThoroughfare();
			}
		} catch (IOException e) {
			// No street then.
		}
	}

	// The map's codes of the cities the shop serves, found by their rough bounds; other places
	// have none here.
	private static String cityCode(double latitude, double longitude) {
		if (latitude >= 39.43 && latitude <= 41.06 && longitude >= 115.41 && longitude <= 117.51) {
			return "131";// 北京
		}
		if (latitude >= 30.66 && latitude <= 31.88 && longitude >= 120.85 && longitude <= 122.20) {
			return "289";// 上海
		}
		return null;
	}
}
