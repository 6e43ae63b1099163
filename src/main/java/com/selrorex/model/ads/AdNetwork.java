package com.selrorex.model.ads;

/**
 * Settings of one ad network, kept in AdsConfig by type. Type names are the JSON names.
 */
public interface AdNetwork {

    enum Type {
        AD_MOB, FACEBOOK, TWITTER
    }
}
