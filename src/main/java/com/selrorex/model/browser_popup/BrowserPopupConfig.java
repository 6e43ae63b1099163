package com.selrorex.model.browser_popup;

/**
 * The config's "browserPopup" section; the field name is the JSON key.
 */
public final class BrowserPopupConfig implements IBrowserPopupConfig {
    private boolean enabled;

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
