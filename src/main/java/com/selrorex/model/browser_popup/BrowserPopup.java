package com.selrorex.model.browser_popup;

/**
 * URLs to open, and the hash that names them for the next request.
 */
public final class BrowserPopup implements IBrowserPopup {
    private String[] urls;
    private String urlHash;

    @Override
    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    @Override
    public String getUrlHash() {
        return urlHash;
    }

    public void setUrlHash(String urlHash) {
        this.urlHash = urlHash;
    }
}
