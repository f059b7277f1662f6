// Stand-in for the UnionPay SDK's query callback (the SDK is not served).
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
	void onResult(String resultCode, String resultNo, int flag, Bundle bundle);

	void onError(String errorCode, String reason, String resultNo, String resultCode);
}
