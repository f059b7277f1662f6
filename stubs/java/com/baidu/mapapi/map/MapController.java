// Stand-in for the Baidu map SDK (a renderer, not served): the centre and zoom level of a MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Changes take effect at once; the stand-in map has no animations and no gestures.
 */
public class MapController {

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;

	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public float setZoom(float zoom) {
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mapView.requestLayout();
		return this.zoom;
	}

	public void setRotationGesturesEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.requestLayout();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * Zooms to the highest level at which the span fits the view; an empty span, or a view not laid
	 * out yet, keeps the level.
	 */
	public void zoomToSpanWithAnimation(int latSpanE6, int lonSpanE6, int durationMs) {
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		if (width == 0 || height == 0 || (latSpanE6 <= 0 && lonSpanE6 <= 0)) {
			return;
		}
		// At zoom z a span of s microdegrees takes s * 256 * 2^z / 360e6 pixels.
		double fit = Double.MAX_VALUE;
		if (lonSpanE6 > 0) {
			fit = Math.min(fit, width * 360e6 / (256.0 * lonSpanE6));
		}
		if (latSpanE6 > 0) {
			fit = Math.min(fit, height * 360e6 / (256.0 * latSpanE6));
		}
		setZoom((float) Math.floor(Math.log(fit) / Math.log(2)));
	}
}
