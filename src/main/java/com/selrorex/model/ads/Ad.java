package com.selrorex.model.ads;

/**
 * Kinds of ad slot, reported by IAdInfo.getType().
 */
public interface Ad {

    enum Type {
        BANNER, INTERSTITIAL
    }
}
