// Stand-in for the Alibaba Cloud number-auth (PNVS) SDK's PhoneNumberAuthHelper
// (com.mobile.auth.gatewayauth, an AAR on no public Maven repository).
// The real SDK asks the carrier's gateway over the mobile network for the SIM's number; without
// that network (the JVM host, or a device without a SIM) it answers with its failure codes, and
// this stand-in always does: checkEnvAvailable() is false, the pre-login answers 600008 (no
// mobile network) and the token request 600011 (token failed). The app then falls back to its
// phone number + SMS sign-in.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {
    public static final String CODE_NO_MOBILE_NETWORK = "600008";
    public static final String CODE_GET_TOKEN_FAIL = "600011";

    private static PhoneNumberAuthHelper instance;
    private TokenResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PhoneNumberAuthHelper() {}

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String secretInfo) {}

    public void setLoggerEnable(boolean enable) {}

    /** Whether one-tap login can run here: never without the carrier's mobile network. */
    public boolean checkEnvAvailable() {
        return false;
    }

    public void getLoginMaskPhone(int timeout, final OnLoginPhoneListener phoneListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                phoneListener.onGetFailed(answer(CODE_NO_MOBILE_NETWORK, "no mobile network"));
            }
        });
    }

    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener l = listener;
        if (l == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onTokenFailed(answer(CODE_GET_TOKEN_FAIL, "get token failed"));
            }
        });
    }

    public void quitLoginPage() {}

    private static String answer(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }
}
