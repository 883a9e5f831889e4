// Stand-in for the Alibaba Cloud number-auth (PNVS) SDK's OnLoginPhoneListener
// (com.mobile.auth.gatewayauth, an AAR on no public Maven repository).
package com.mobile.auth.gatewayauth;

/** Receives the masked number of the SIM (pre-login), or the failure as JSON text. */
public interface OnLoginPhoneListener {
    void onGetLoginPhone(LoginPhoneInfo info);

    void onGetFailed(String ret);
}
