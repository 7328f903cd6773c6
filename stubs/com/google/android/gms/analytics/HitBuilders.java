// Stand-in for Google Analytics' HitBuilders from play-services-analytics (not the real library),
// written from the app's calls: builds an event hit as a map of its fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
            mParams.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
