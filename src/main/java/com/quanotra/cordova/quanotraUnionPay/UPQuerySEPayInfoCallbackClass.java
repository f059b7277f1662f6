/*
 * Implements the UnionPay SE pay-info query callback; both the result handler and the error
 * handler ignore everything they receive.
 */
package com.quanotra.cordova.quanotraUnionPay;

import android.os.Bundle;

/**
 * UPQuerySEPayInfoCallback 的实现类
 *
 */
public class UPQuerySEPayInfoCallbackClass implements
        com.unionpay.UPQuerySEPayInfoCallback {

    @Override
    public void onResult(String resultCode ,String resultNo ,int flag ,Bundle bundle) {
    }

    @Override
    public void onError(String errorCode ,String reason ,String resultNo ,String resultCode) {
    }

}
