package unnamed;

import android.text.TextUtils;

import com.mobile.auth.gatewayauth.LoginPhoneInfo;

/** The masked number and carrier agreement fetched for one-tap login (OneLoginManager). */
public class PhoneInfo {
    private final String maskedPhone;
    private final String protocolName;
    private final String protocolUrl;

    public PhoneInfo(String maskedPhone, String protocolName, String protocolUrl) {
        this.maskedPhone = maskedPhone;
        this.protocolName = protocolName;
        this.protocolUrl = protocolUrl;
    }

    static PhoneInfo from(LoginPhoneInfo info) {
        return new PhoneInfo(info.getPhoneNumber(), info.getProtocolName(), info.getProtocolUrl());
    }

    public String getMaskedPhone() {
        return maskedPhone;
    }

    /** A number is usable when the SDK gave one. */
    public boolean isValid() {
        return !TextUtils.isEmpty(maskedPhone);
    }

    public boolean hasProtocol() {
        return !TextUtils.isEmpty(protocolName);
    }

    public String protocolName() {
        return protocolName;
    }

    public String protocolUrl() {
        return protocolUrl;
    }

    @Override
    public String toString() {
        return "PhoneInfo{maskedPhone='" + maskedPhone + "', protocolName='" + protocolName + "'}";
    }
}
