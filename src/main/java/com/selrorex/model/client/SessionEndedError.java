package com.selrorex.model.client;

import com.android.lib_vpn.VpnState;

/**
 * The free session timer ran out; holds the session length in milliseconds.
 */
public final class SessionEndedError extends VpnState.Error {

    private final long duration;

    public SessionEndedError(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
