// Stand-in for the Baidu map SDK (a renderer, not served): a layer of a MapView.
package com.baidu.mapapi.map;

public abstract class Overlay {

	/**
	 * Adds this layer's plain views to its map; MapView.refresh() calls it after removing the old
	 * ones.
	 */
	void show() {
	}
}
