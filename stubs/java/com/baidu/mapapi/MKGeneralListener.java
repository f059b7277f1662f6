// Stand-in for the Baidu map SDK (a renderer, not served): hears the map manager's network and key checks.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
