package com.selrorex.view;

/**
 * Rate-the-app dialog.
 */
public interface RateView {
}
