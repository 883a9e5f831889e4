package unnamed;

import android.content.Context;

import com.mobile.auth.gatewayauth.LoginPhoneInfo;
import com.mobile.auth.gatewayauth.OnLoginPhoneListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

import org.json.JSONObject;

/**
 * The app's wrapper of the number-auth SDK for one-tap login: whether it can run, the masked
 * number (pre-login) and the login token. Failures come as exceptions whose message is the SDK's
 * JSON answer, which LoginViewModel reads the "code" of.
 */
public class PhoneAuthClient {
    private static final int TIMEOUT_MS = 5000;

    public interface PhoneInfoListener {
        void onGetFailed(Exception e);

        void onGetPhoneInfo(PhoneInfo info);
    }

    public interface TokenListener {
        void onTokenFailed(Exception e);

        void onTokenSuccess(String accessToken);
    }

    private final Context context;
    private final PhoneNumberAuthHelper helper;

    public PhoneAuthClient(Context context, boolean debug) {
        this.context = context;
        this.helper = PhoneNumberAuthHelper.getInstance(context, null);
        helper.setLoggerEnable(debug);
    }

    public boolean isAuthAvailable() {
        return helper.checkEnvAvailable();
    }

    public void getPhoneInfo(final PhoneInfoListener listener) {
        helper.getLoginMaskPhone(TIMEOUT_MS, new OnLoginPhoneListener() {
            @Override
            public void onGetLoginPhone(LoginPhoneInfo info) {
                listener.onGetPhoneInfo(PhoneInfo.from(info));
            }

            @Override
            public void onGetFailed(String ret) {
                listener.onGetFailed(new Exception(ret));
            }
        });
    }

    public void getLoginToken(final TokenListener listener) {
        helper.setAuthListener(new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    listener.onTokenSuccess(new JSONObject(ret).optString("token"));
                } catch (Exception e) {
                    listener.onTokenFailed(e);
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                listener.onTokenFailed(new Exception(ret));
            }
        });
        helper.getLoginToken(context, TIMEOUT_MS);
    }

    public void release() {
        helper.setAuthListener(null);
        helper.quitLoginPage();
    }
}
