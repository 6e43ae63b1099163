/*
 * Bundles a tags string with the Firebase, Google and Facebook tracking settings. Config's
 * constructor creates an empty instance, so the three nested configs stay null until JSON supplies
 * them. merge replaces only a missing TrackingConfig as a whole, never its individual parts.
 */
package com.selrorex.model.config;

public final class TrackingConfig {

    private String tags;

    private FirebaseConfig firebaseConfig;

    private GoogleConfig googleConfig;

    private FacebookConfig facebookConfig;

    public FirebaseConfig getFirebaseConfig() {
        return firebaseConfig;
    }

    public void setFirebaseConfig(FirebaseConfig firebaseConfig) {
        this.firebaseConfig = firebaseConfig;
    }

    public GoogleConfig getGoogleConfig() {
        return googleConfig;
    }

    public void setGoogleConfig(GoogleConfig googleConfig) {
        this.googleConfig = googleConfig;
    }

    public FacebookConfig getFacebookConfig() {
        return facebookConfig;
    }

    public void setFacebookConfig(FacebookConfig facebookConfig) {
        this.facebookConfig = facebookConfig;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
