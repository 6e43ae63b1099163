/*
 * Groups the VPN settings: a DNS resolver URL, the selected client type with the list of allowed
 * types, and one config object for each client implementation. Both nested configs are kept
 * whichever type is selected, so changing the type needs no new config objects.
 */
package com.selrorex.model.client;

public final class VpnClientsConfig {
    private String dnsUrl;
    private VpnClientType vpnClientType;
    private VpnClientType[] vpnClientTypes;
    private OpenVpnClientConfig openVpnClientConfig;
    private IPsecClientConfig ipsecClientConfig;

    public VpnClientsConfig() {
        // The defaults use a DNS-over-HTTPS resolve endpoint, OpenVPN as both the selected and the
        // only allowed type, and nested configs with empty user prefixes.
        this("https://dns.google.com/resolve",
                VpnClientType.OPEN_VPN, new VpnClientType[]{VpnClientType.OPEN_VPN},
                new OpenVpnClientConfig(), new IPsecClientConfig());
    }

    /**
     * Values are stored as given without checks; nothing requires vpnClientType to appear in
     * vpnClientTypes, and nulls are accepted.
     */
    public VpnClientsConfig(String dnsUrl,
                            VpnClientType vpnClientType,
                            VpnClientType[] vpnClientTypes,
                            OpenVpnClientConfig openVpnClientConfig,
                            IPsecClientConfig ipsecClientConfig) {
        this.dnsUrl = dnsUrl;
        this.vpnClientType = vpnClientType;
        this.vpnClientTypes = vpnClientTypes;
        this.openVpnClientConfig = openVpnClientConfig;
        this.ipsecClientConfig = ipsecClientConfig;
    }

    public String getDnsUrl() {
        return dnsUrl;
    }

    public void setDnsUrl(String dnsUrl) {
        this.dnsUrl = dnsUrl;
    }

    public VpnClientType getVpnClientType() {
        return vpnClientType;
    }

    public void setVpnClientType(VpnClientType vpnClientType) {
        this.vpnClientType = vpnClientType;
    }

    /**
     * Returns the stored array itself, so edits by the caller change this config.
     */
    public VpnClientType[] getVpnClientTypes() {
        return vpnClientTypes;
    }

    public void setVpnClientTypes(VpnClientType[] vpnClientTypes) {
        this.vpnClientTypes = vpnClientTypes;
    }

    public OpenVpnClientConfig getOpenVpnClientConfig() {
        return openVpnClientConfig;
    }

    public void setOpenVpnClientConfig(OpenVpnClientConfig openVpnClientConfig) {
        this.openVpnClientConfig = openVpnClientConfig;
    }

    public IPsecClientConfig getIPsecClientConfig() {
        return ipsecClientConfig;
    }

    public void setIPsecClientConfig(IPsecClientConfig ipsecClientConfig) {
        this.ipsecClientConfig = ipsecClientConfig;
    }
}
