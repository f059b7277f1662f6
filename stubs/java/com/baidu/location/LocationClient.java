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
import java.util.Locale;

/**
 * After start(), each scan reports the newest fix the device's LocationManager knows, and every fix
 * the device gets meanwhile is reported too, to the registered listeners on the main thread. With
 * no fix known nothing is reported. A scan span of 1000 ms or more repeats the scan until stop();
 * a shorter one reports a single fix.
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

	// The city and street come from the device's geocoder; without one, the fix has no address.
	private void addAddress(BDLocation fix) {
		if (!Geocoder.isPresent()) {
			return;
		}
		List<Address> addresses;
		try {
			addresses = new Geocoder(context).getFromLocation(fix.getLatitude(),
					fix.getLongitude(), 1);
		} catch (IOException e) {
			return;
		}
		if (addresses == null || addresses.isEmpty()) {
			return;
		}
		Address address = addresses.get(0);
		fix.street = address.getThoroughfare();
		fix.cityCode = cityCode(address.getLocality());
		if (fix.cityCode == null) {
			// A city that is its own province may come as the admin area alone.
			fix.cityCode = cityCode(address.getAdminArea());
		}
	}

	// The map's codes of the cities the shop serves; other cities have none here.
	private static String cityCode(String city) {
		if (city == null) {
			return null;
		}
		String name = city.toLowerCase(Locale.ROOT);
		if (name.contains("北京") || name.contains("beijing")) {
			return "131";
		}
		if (name.contains("上海") || name.contains("shanghai")) {
			return "289";
		}
		return null;
	}
}
