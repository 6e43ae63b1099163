/*
 * Groups user-facing preference defaults delivered with the config: languages, one-click connect,
 * connect on boot, and nested vibration, disconnect alert and locations settings. Gson uses the
 * no-argument constructor, so keys missing from the JSON keep its starting values. The
 * five-argument constructor sets everything except the languages. ConfigUseCase.merge replaces a
 * missing instance, or a missing locationsConfig, with the object from the defaults.
 */
package com.selrorex.model.config;

public final class PreferencesConfig {

    private String[] languages;

    private String language;

    private boolean oneClickConnect;

    private boolean connectOnBoot;

    private VibrationConfig vibrationConfig;

    private DisconnectAlertConfig disconnectAlertConfig;

    private LocationsConfig locationsConfig;

    public PreferencesConfig() {
        // Defaults: one-click connect off, connect on boot on, and new nested config objects.
        // languages and language stay null.
        this(false,
                true,
                new VibrationConfig(),
                new DisconnectAlertConfig(),
                new LocationsConfig()
        );
    }

    /**
     * Stores the given nested objects as passed, so a null argument stays null.
     */
    public PreferencesConfig(boolean oneClickConnect,
                             boolean connectOnBoot,
                             VibrationConfig vibrationConfig,
                             DisconnectAlertConfig disconnectAlertConfig,
                             LocationsConfig locationsConfig) {
        this.oneClickConnect = oneClickConnect;
        this.connectOnBoot = connectOnBoot;
        this.vibrationConfig = vibrationConfig;
        this.disconnectAlertConfig = disconnectAlertConfig;
        this.locationsConfig = locationsConfig;
    }

    public String[] getLanguages() {
        return languages;
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isOneClickConnect() {
        return oneClickConnect;
    }

    public void setOneClickConnect(boolean oneClickConnect) {
        this.oneClickConnect = oneClickConnect;
    }

    public boolean isConnectOnBoot() {
        return connectOnBoot;
    }

    public void setConnectOnBoot(boolean connectOnBoot) {
        this.connectOnBoot = connectOnBoot;
    }

    public VibrationConfig getVibrationConfig() {
        return vibrationConfig;
    }

    public void setVibrationConfig(VibrationConfig vibrationConfig) {
        this.vibrationConfig = vibrationConfig;
    }

    public DisconnectAlertConfig getDisconnectAlertConfig() {
        return disconnectAlertConfig;
    }

    public void setDisconnectAlertConfig(DisconnectAlertConfig disconnectAlertConfig) {
        this.disconnectAlertConfig = disconnectAlertConfig;
    }

    public LocationsConfig getLocationsConfig() {
        return locationsConfig;
    }

    public void setLocationsConfig(LocationsConfig locationsConfig) {
        this.locationsConfig = locationsConfig;
    }
}
