// Stand-in for Google Mobile Ads' AdSize (play-services-ads): the two sizes the app uses, in dp.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /**
     * Full width (-1).
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
