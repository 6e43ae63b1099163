/*
 * Wraps an IApplicationRepository with an in-memory cache for the rate, add-more-locations and
 * IPsec flags. The cache is loaded once in the constructor and written through on each set. The
 * remaining values are not cached and go straight to the repository on every call.
 * isAddMoreLocations() also depends on the cached rate, because the stored flag only counts when
 * the rate is YES.
 */
package com.selrorex.model.application;

import android.support.annotation.NonNull;

public final class ApplicationUseCase implements IApplicationUseCase {

    /**
     * These cached copies stay in step with the repository only while writes go through this
     * object's setters.
     */
    protected IApplicationRepository repository;
    protected Rate rate;
    protected boolean addMoreLocations;
    protected boolean ipsecNotInitialized;

    public ApplicationUseCase(@NonNull IApplicationRepository repository) {
        this.repository = repository;
        // Read once here, so later changes made directly on the repository are not seen by these
        // getters.
        this.rate = repository.getRate();
        this.addMoreLocations = repository.isAddMoreLocations();
        this.ipsecNotInitialized = repository.isIPsecNotInitialized();
    }

    @NonNull
    @Override
    public Rate getRate() {
        return rate;
    }

    @Override
    public void setRate(@NonNull Rate rate) {
        // The cache is updated before persisting, so getRate() reflects the change immediately.
        this.rate = rate;
        this.repository.setRate(rate);
    }

    @Override
    public boolean isAddMoreLocations() {
        // With rate YES the stored flag is returned; with NONE or any other constant the answer is
        // true, whatever was stored. For example, rate NONE with stored false gives true, and
        // switching the rate to YES then gives false.
        switch (rate) {
            case YES:
                return addMoreLocations;
            case NONE:
            default:
                return true;
        }
    }

    @Override
    public void setAddMoreLocations(boolean addMoreLocations) {
        this.addMoreLocations = addMoreLocations;
        this.repository.setAddMoreLocations(addMoreLocations);
    }

    @Override
    public boolean isIPsecNotInitialized() {
        return ipsecNotInitialized;
    }

    @Override
    public void setIPsecNotInitialized(boolean ipsecNotInitialized) {
        this.ipsecNotInitialized = ipsecNotInitialized;
        this.repository.setIPsecNotInitialized(ipsecNotInitialized);
    }

    /**
     * Pass-through with no cache, so each call reads the repository.
     */
    @Override
    public long getApplicationLastShowSeconds() {
        return repository.getApplicationLastShowSeconds();
    }

    @Override
    public void setApplicationLastShowSeconds(long applicationLastShowSeconds) {
        repository.setApplicationLastShowSeconds(applicationLastShowSeconds);
    }

    @Override
    public long getWifiAlertLastShowSeconds() {
        return repository.getWifiAlertLastShowSeconds();
    }

    @Override
    public void setWifiAlertLastShowSeconds(long wifiAlertLastShowSeconds) {
        repository.setWifiAlertLastShowSeconds(wifiAlertLastShowSeconds);
    }

    @Override
    public String getLocationClearHash() {
        return repository.getLocationClearHash();
    }

    @Override
    public void setLocationClearHash(String locationClearHash) {
        repository.setLocationClearHash(locationClearHash);
    }

    @Override
    public long getTotalConnectedTimeSeconds() {
        return repository.getTotalConnectedTimeSeconds();
    }

    @Override
    public void setTotalConnectedTimeSeconds(long totalConnectedTimeSeconds) {
        repository.setTotalConnectedTimeSeconds(totalConnectedTimeSeconds);
    }
}
