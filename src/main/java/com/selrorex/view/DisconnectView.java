package com.selrorex.view;

/**
 * Confirmation before a free user's VPN is switched off.
 */
public interface DisconnectView {
}
