package com.selrorex.model.user;

/**
 * Read by a plain Gson from the user service: the field names are the JSON keys.
 */
public final class User {
    private UserType type;
    private String username;
    private String password;
    private boolean timerEnabled = true;

    /**
     * For Gson, so that a missing "timerEnabled" stays true.
     */
    public User() {
    }

    public User(UserType type, String username, String password) {
        this.type = type;
        this.username = username;
        this.password = password;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }
}
