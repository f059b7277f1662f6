// Stand-in for the Baidu map SDK (a renderer, not served): shows the user's position as a plain dot view.
package com.baidu.mapapi.map;

import android.graphics.Color;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	private static final int DOT_DP = 12;

	private final MapView mapView;
	private GeoPoint point;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Takes the position as it is now; later changes to data need another setData.
	 */
	public void setData(LocationData data) {
		// Only latitude and longitude are kept, so accuracy draws no circle here, and the dot is a
		// plain square.
		point = new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6));
	}

	@Override
	void show() {
		if (point == null) {
			return;
		}
		int size = Math.round(DOT_DP * mapView.getResources().getDisplayMetrics().density);
		View dot = new View(mapView.getContext());
		dot.setBackgroundColor(Color.rgb(0x33, 0x77, 0xff));
		dot.setMinimumWidth(size);
		dot.setMinimumHeight(size);
		// Centred on the point.
		mapView.addMarker(dot, point, -size / 2);
	}
}
