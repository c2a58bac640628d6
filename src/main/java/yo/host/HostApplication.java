package yo.host;

import android.app.Application;

import rs.lib.mp.AppContext;
import yo.lib.model.repository.YoRepository;

/**
 * The application: makes its context known to the app's code and its repositories.
 */
public final class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        YoRepository.init();
    }
}
