package com.selrorex.model.user;

/**
 * Installs made through the user's share link: the field names are the JSON keys.
 */
public final class UserReferrer {
    private int total;
    private int current;

    public int getTotal() {
        return total;
    }

    public int getCurrent() {
        return current;
    }
}
