package yo.host.model.egghunt;

import android.content.SharedPreferences;

import rs.lib.mp.AppContext;

/**
 * Counts the app's launches in the preferences; the host calls onLaunch() at app start.
 */
public final class LaunchCounter {
    private static final String KEY = "launchCount";

    private LaunchCounter() {
    }

    public static int getLaunchCount() {
        return AppContext.getPreferences().getInt(KEY, 0);
    }

    public static void onLaunch() {
        SharedPreferences prefs = AppContext.getPreferences();
        prefs.edit().putInt(KEY, prefs.getInt(KEY, 0) + 1).apply();
    }
}
