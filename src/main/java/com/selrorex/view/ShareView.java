package com.selrorex.view;

/**
 * Route key: shares the app link.
 */
public interface ShareView {
}
