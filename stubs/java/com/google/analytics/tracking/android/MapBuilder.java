// Stand-in for Google Analytics v3 (an analytics service, not served): builds the fields of a hit.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    private MapBuilder set(String name, Object value) {
        fields.put(name, value == null ? null : value.toString());
        return this;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value);
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder().set("&t", "timing").set("&utc", category).set("&utt", intervalInMilliseconds)
                .set("&utv", name).set("&utl", label);
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(fields);
    }
}
