// Stand-in for the device-risk SDK's error code listener (the SDK is not served).
package com.telriren.mobrisk;

public interface TDErrorCodeCallback {
	void onResult(int errorCode, String errorMsg);
}
