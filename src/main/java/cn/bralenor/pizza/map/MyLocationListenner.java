/*
 * Lets subclasses implement only onReceiveLocation, while point-of-interest callbacks are ignored
 * by the empty onReceivePoi.
 */
package cn.bralenor.pizza.map;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public abstract class MyLocationListenner implements BDLocationListener {
	

	@Override
	public abstract void onReceiveLocation(BDLocation location);
	
	@Override
	public void onReceivePoi(BDLocation poilocation) {
		
	}
}
