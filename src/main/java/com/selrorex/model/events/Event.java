package com.selrorex.model.events;

/**
 * App events; name() is the analytics event name, so the constants keep their exact spelling.
 */
public enum Event {
    INSTALLED_FROM_REFERRER,
    wifi_alert_clicked,
    wifi_alert_show,
    RATE_YES_SELECTED,
    RATE_LATER_SELECTED,
    RATE_CANCELED,
    LOCATION_SELECTED,
    ADD_MORE_LOCATIONS_CLICKED,
    SHARE_CLICKED,
    WHAT_IS_MY_IP_CLICKED,
    ENCOURAGE_US_CLICKED,
    remove_timer_billing_not_supported
}
