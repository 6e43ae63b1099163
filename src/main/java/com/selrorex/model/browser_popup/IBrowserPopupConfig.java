/*
 * Whether applying a config starts a popup request at all.
 */
package com.selrorex.model.browser_popup;

public interface IBrowserPopupConfig {
    boolean isEnabled();
}
