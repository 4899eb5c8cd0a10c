package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Google Analytics' HitBuilders: builds an empty hit for Tracker.send, which drops
// it anyway.
public class HitBuilders {
    public static class EventBuilder {
        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
