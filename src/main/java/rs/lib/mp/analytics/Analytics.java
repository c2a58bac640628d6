package rs.lib.mp.analytics;

import java.util.Map;

import rs.lib.mp.Log;

/**
 * Usage events. Events go to the log; no analytics service is linked into this build.
 */
public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(String name, Map<String, String> params) {
        Log.info("analytics: " + name + (params != null ? " " + params : ""));
    }
}
