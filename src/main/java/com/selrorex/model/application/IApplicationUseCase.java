/*
 * Offers the same getter and setter pairs as IApplicationRepository: the rate answer, the
 * more-locations and IPsec flags, the last show times of the application and the Wi-Fi alert, the
 * location clear hash and total connected time, in seconds.
 */
package com.selrorex.model.application;

import android.support.annotation.NonNull;

public interface IApplicationUseCase {
    @NonNull
    Rate getRate();

    void setRate(@NonNull Rate rate);

    boolean isAddMoreLocations();

    void setAddMoreLocations(boolean addMoreLocations);

    boolean isIPsecNotInitialized();

    void setIPsecNotInitialized(boolean ipsecNotInitialized);

    long getApplicationLastShowSeconds();

    void setApplicationLastShowSeconds(long applicationLastShowSeconds);

    long getWifiAlertLastShowSeconds();

    void setWifiAlertLastShowSeconds(long wifiAlertLastShowSeconds);

    String getLocationClearHash();

    void setLocationClearHash(String locationClearHash);

    long getTotalConnectedTimeSeconds();

    void setTotalConnectedTimeSeconds(long totalConnectedTimeSeconds);
}
