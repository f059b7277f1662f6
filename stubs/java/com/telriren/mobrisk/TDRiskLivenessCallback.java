// Stand-in for the device-risk SDK's liveness callback (the SDK is not served); only its type is named, no member is called.
package com.telriren.mobrisk;

public interface TDRiskLivenessCallback {
}
