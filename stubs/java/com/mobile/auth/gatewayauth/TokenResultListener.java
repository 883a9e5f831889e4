// Stand-in for the Alibaba Cloud number-auth (PNVS) SDK's TokenResultListener
// (com.mobile.auth.gatewayauth, an AAR on no public Maven repository).
package com.mobile.auth.gatewayauth;

/** Receives the SDK's answers as JSON text ({"code": "...", "msg": "...", "token": "..."}). */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
