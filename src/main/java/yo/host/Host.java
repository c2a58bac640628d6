package yo.host;

import android.content.Context;

import core.android.RemoteConfig;
import rs.lib.mp.AppContext;
import rs.lib.mp.Threads;
import rs.lib.mp.thread.ThreadController;
import stubs.remoteconfig.RemoteConfigService;
import yo.host.feature.egghunt.EggHunt;
import yo.host.model.HostModel;
import yo.host.model.egghunt.LaunchCounter;
import yo.host.remoteconfig.RemoteConfigController;
import yo.host.ui.landscape.LandscapeManager;
import yo.lib.model.repository.Options;

/**
 * The app's host, one per app: made on first use and started at app start by {@link HostApplication}.
 * Its controller runs work on the main thread.
 */
public final class Host {
    private static Host instance;
    public final ThreadController controller = Threads.getMain();
    private final HostModel model = new HostModel();
    public RemoteConfigController remoteConfigController;
    public final LandscapeManager landscapeManager = new LandscapeManager();

    private Host() {
    }

    public static synchronized Host getInstance() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    public static Host geti() {
        return getInstance();
    }

    public Context getContext() {
        return AppContext.getContext();
    }

    public HostModel getModel() {
        return model;
    }

    public void start() {
        Options.load();
        LaunchCounter.onLaunch();
        remoteConfigController = new RemoteConfigController(new RemoteConfig(new RemoteConfigService()));
        remoteConfigController.start();
        EggHunt.start();
    }
}
