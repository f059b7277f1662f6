// Stand-in for the device-risk SDK's blackbox callback (the SDK is not served).
package com.telriren.mobrisk;

public interface TDRiskCallback {
	void onEvent(String blackBox);
}
