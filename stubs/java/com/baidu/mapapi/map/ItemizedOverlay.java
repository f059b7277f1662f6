// Stand-in for the Baidu map SDK (a renderer, not served): a layer of markers, each shown as a plain view.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * Keeps its items in the order added. MapView.refresh() shows each one as an ImageView with the
 * default marker and the item's title as content description; a tap on it calls onTap(index).
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final MapView mapView;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int getLatSpanE6() {
		if (items.isEmpty()) {
			return 0;
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (Item item : items) {
			min = Math.min(min, item.getPoint().getLatitudeE6());
			max = Math.max(max, item.getPoint().getLatitudeE6());
		}
		return max - min;
	}

	public int getLonSpanE6() {
		if (items.isEmpty()) {
			return 0;
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (Item item : items) {
			min = Math.min(min, item.getPoint().getLongitudeE6());
			max = Math.max(max, item.getPoint().getLongitudeE6());
		}
		return max - min;
	}

	/**
	 * A tap on the marker of the item at index; true when handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * A tap on the map outside the markers; true when handled.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	@Override
	void show() {
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			ImageView marker = new ImageView(mapView.getContext());
			// Each view gets its own copy, since a drawable has one set of bounds.
			Drawable.ConstantState state = defaultMarker.getConstantState();
			marker.setImageDrawable(state != null ? state.newDrawable() : defaultMarker);
			// Every marker shows the overlay's default drawable, whatever item it stands for.
			marker.setContentDescription(items.get(i).title);
			marker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTap(index);
				}
			});
			mapView.addMarker(marker, items.get(i).getPoint(), 0);
		}
	}
}
