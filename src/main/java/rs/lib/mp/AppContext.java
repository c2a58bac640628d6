package rs.lib.mp;

import android.content.Context;

/**
 * The application context, set once when the application starts.
 */
public final class AppContext {
    private static final AppContext instance = new AppContext();
    private Context context;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
