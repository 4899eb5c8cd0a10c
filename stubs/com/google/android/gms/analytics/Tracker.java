package com.google.android.gms.analytics;

import java.util.Map;

// Stand-in for Google Analytics' Tracker: accepts hits and drops them; nothing is sent.
public class Tracker {
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
