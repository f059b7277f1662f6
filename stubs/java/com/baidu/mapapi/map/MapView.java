// Stand-in for the Baidu map SDK (a renderer, not served): a plain view that holds overlays and shows them as plain views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no map. refresh() shows the overlays' items as plain child views placed at their points
 * around the controller's centre: a tap on a marker goes to its overlay's onTap(index), a tap on
 * the map elsewhere to each ItemizedOverlay's onTap(point, mapView). Popups are child views too.
 */
public class MapView extends FrameLayout {

	private static final String CENTER = "com.baidu.mapapi.map.MapView.center";
	private static final String ZOOM = "com.baidu.mapapi.map.MapView.zoom";

	private final MapController controller = new MapController(this);
	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	// The views of the last refresh(); they lie below the popups.
	private final ArrayList<View> markers = new ArrayList<View>();
	private float touchX = -1;
	private float touchY = -1;

	public MapView(Context context) {
		super(context);
		setClickable(true);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		for (View marker : markers) {
			removeView(marker);
		}
		markers.clear();
		for (Overlay overlay : overlays) {
			overlay.show();
		}
	}

	// Nothing runs in the background to pause or resume.
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		markers.clear();
		removeAllViews();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putIntArray(CENTER, new int[] { controller.center.getLatitudeE6(),
				controller.center.getLongitudeE6() });
		outState.putFloat(ZOOM, controller.zoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int[] center = savedInstanceState.getIntArray(CENTER);
		if (center != null) {
			controller.setCenter(new GeoPoint(center[0], center[1]));
			controller.setZoom(savedInstanceState.getFloat(ZOOM, controller.zoom));
		}
	}

	void addMarker(View view, GeoPoint point, int yOffset) {
		addView(view, markers.size(), new PointParams(point, yOffset));
		markers.add(view);
	}

	void addPopup(View view, GeoPoint point, int yOffset) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		addView(view, new PointParams(point, yOffset));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// A click without a touch taps the centre.
		GeoPoint point = touchX < 0 ? controller.center : fromPixels(touchX, touchY);
		touchX = -1;
		touchY = -1;
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay instanceof ItemizedOverlay
					&& ((ItemizedOverlay<?>) overlay).onTap(point, this)) {
				break;
			}
		}
		return super.performClick();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof PointParams) {
				PointParams params = (PointParams) child.getLayoutParams();
				// The point is at the bottom centre of the view, yOffset pixels below it.
				int x = (int) Math.round(getWidth() / 2.0
						+ (params.point.getLongitudeE6() - controller.center.getLongitudeE6()) * scale());
				int y = (int) Math.round(getHeight() / 2.0
						- (params.point.getLatitudeE6() - controller.center.getLatitudeE6()) * scale());
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				child.layout(x - width / 2, y - params.yOffset - height, x - width / 2 + width,
						y - params.yOffset);
			}
		}
	}

	// Pixels per microdegree: the world is 256 pixels wide at zoom 0, twice as wide each level up.
	double scale() {
		// Latitude is scaled like longitude, with no Mercator stretch, so markers far from the
		// centre sit nearer the middle vertically than a real map draws them.
		return 256 * Math.pow(2, controller.zoom) / 360e6;
	}

	private GeoPoint fromPixels(float x, float y) {
		return new GeoPoint(
				(int) Math.round(controller.center.getLatitudeE6() - (y - getHeight() / 2.0) / scale()),
				(int) Math.round(controller.center.getLongitudeE6() + (x - getWidth() / 2.0) / scale()));
	}

	static class PointParams extends FrameLayout.LayoutParams {

		final GeoPoint point;
		final int yOffset;

		PointParams(GeoPoint point, int yOffset) {
			super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.point = point;
			this.yOffset = yOffset;
		}
	}
}
