/*
 * Holds IPsec client settings on top of the user prefix kept by VpnClientConfig: a profile id, a
 * certificate URL and a split tunneling flag.
 */
package com.selrorex.model.client;

public final class IPsecClientConfig extends VpnClientConfig {
    private String profileId;
    private String certificateUrl;
    private boolean splitTunneling;

    public IPsecClientConfig() {
        // Defaults to an empty user prefix.
        this("");
    }

    public IPsecClientConfig(String userPrefix) {
        // The profile id and certificate URL start as null and split tunneling starts off, so
        // readers must handle null values until the setters are called.
        this(userPrefix, null, null, false);
    }

    public IPsecClientConfig(String userPrefix, String profileId, String certificateUrl, boolean splitTunneling) {
        super(userPrefix);
        this.profileId = profileId;
        this.certificateUrl = certificateUrl;
        this.splitTunneling = splitTunneling;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public boolean isSplitTunneling() {
        return splitTunneling;
    }

    public void setSplitTunneling(boolean splitTunneling) {
        this.splitTunneling = splitTunneling;
    }
}
