// Stand-in for the Alibaba Cloud number-auth (PNVS) SDK's LoginPhoneInfo
// (com.mobile.auth.gatewayauth, an AAR on no public Maven repository).
package com.mobile.auth.gatewayauth;

/** The masked number and the carrier's agreement that the SDK reports for the SIM. */
public class LoginPhoneInfo {
    private String phoneNumber;
    private String protocolName;
    private String protocolUrl;
    private String vendor;

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getProtocolName() { return protocolName; }
    public void setProtocolName(String protocolName) { this.protocolName = protocolName; }
    public String getProtocolUrl() { return protocolUrl; }
    public void setProtocolUrl(String protocolUrl) { this.protocolUrl = protocolUrl; }
    public String getVendor() { return vendor; }
    public void setVendor(String vendor) { this.vendor = vendor; }
}
