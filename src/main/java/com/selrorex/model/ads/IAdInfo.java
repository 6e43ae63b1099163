package com.selrorex.model.ads;

import android.support.annotation.NonNull;

/**
 * What IAdsUseCase observers learn about an ad: its network and its kind.
 */
public interface IAdInfo {

    @NonNull
    AdNetwork.Type getNetworkType();

    @NonNull
    Ad.Type getType();
}
