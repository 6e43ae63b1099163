package com.selrorex.model.application;

import com.selrorex.utils.Objects;

/**
 * A VPN location: country code and server address. Equal by value, since copies read from
 * different JSON are compared.
 */
public final class Location {
    private final String code;
    private final String address;

    public Location(String code, String address) {
        this.code = code;
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location)) {
            return false;
        }
        Location other = (Location) o;
        return Objects.equals(code, other.code) && Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return 31 * (code != null ? code.hashCode() : 0) + (address != null ? address.hashCode() : 0);
    }
}
