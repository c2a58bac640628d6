package yo.host;

import android.app.Application;

import rs.lib.mp.AppContext;

/**
 * The application: makes its context known to the app's code.
 */
public final class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
