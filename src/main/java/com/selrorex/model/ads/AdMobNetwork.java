package com.selrorex.model.ads;

/**
 * The "AD_MOB" entry of the ads config networks; it has no settings of its own.
 */
public final class AdMobNetwork implements AdNetwork {
}
