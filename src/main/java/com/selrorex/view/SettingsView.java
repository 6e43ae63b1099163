package com.selrorex.view;

/**
 * Settings screen.
 */
public interface SettingsView {
}
