package rs.lib.mp;

import android.content.Context;

/**
 * The application context, set once when the app starts.
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void set(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context get() {
        if (context == null) {
            throw new IllegalStateException("AppContext is not set");
        }
        return context;
    }
}
