package yo.host;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import rs.lib.mp.AppContext;
import rs.lib.mp.Environment;

/**
 * App start: sets the app context and starts the {@link Host}.
 */
public final class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        Environment.isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        new Host(this).start();
    }
}
