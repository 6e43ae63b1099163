/*
 * Carries a default Location and a clearHash string under PreferencesConfig; merge may supply this
 * whole object from the defaults.
 */
package com.selrorex.model.config;

import com.selrorex.model.application.Location;

public final class LocationsConfig {

    private Location defaultLocation;

    private String clearHash;

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultLocation(Location defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public String getClearHash() {
        return clearHash;
    }

    public void setClearHash(String clearHash) {
        this.clearHash = clearHash;
    }
}
