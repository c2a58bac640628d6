package yo.host;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import rs.lib.mp.AppContext;
import rs.lib.mp.Environment;
import yo.lib.model.repository.YoRepository;

/**
 * App start: sets the app context, makes the repositories and starts the {@link Host}.
 */
public final class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        Environment.isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        YoRepository.init();
        Host.geti().start();
    }
}
