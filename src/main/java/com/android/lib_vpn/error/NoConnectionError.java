/*
 * Empty VpnState.Error subtype; only its class sets this error apart.
 */
package com.android.lib_vpn.error;

import com.android.lib_vpn.VpnState;

public class NoConnectionError extends VpnState.Error {
}
