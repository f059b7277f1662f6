// Stand-in for the Baidu map SDK (a renderer, not served): shows one popup view on a MapView.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mapView;
	private final PopupClickListener listener;
	private View popup;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	/**
	 * Adds the view to the map with its bottom centre yOffset pixels above the point, in place of
	 * the popup shown before. A tap on it calls the listener with index 0, the one part of a view
	 * popup.
	 */
	public void showPopup(View view, GeoPoint point, int yOffset) {
		hidePop();
		popup = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickedPopup(0);
				}
			}
		});
		mapView.addPopup(view, point, yOffset);
	}

	public void hidePop() {
		if (popup != null) {
			mapView.removeView(popup);
			popup = null;
		}
	}
}
