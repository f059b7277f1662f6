// Stand-in for the Baidu map SDK (a renderer, not served): hears taps on a PopupOverlay's popup.
package com.baidu.mapapi.map;

public interface PopupClickListener {

	void onClickedPopup(int index);
}
