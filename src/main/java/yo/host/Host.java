package yo.host;

import android.content.Context;

import core.android.RemoteConfig;
import stubs.remoteconfig.RemoteConfigService;
import yo.host.feature.egghunt.EggHunt;
import yo.host.model.HostModel;
import yo.host.model.egghunt.LaunchCounter;
import yo.host.remoteconfig.RemoteConfigController;
import yo.lib.model.repository.Options;

/**
 * The app's host, one per app: created and started at app start by {@link HostApplication}.
 */
public final class Host {
    private static Host instance;
    private final Context context;
    private final HostModel model = new HostModel();
    public RemoteConfigController remoteConfigController;

    public Host(Context context) {
        this.context = context;
        instance = this;
    }

    public static Host geti() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public RemoteConfigController getRemoteConfig() {
        return remoteConfigController;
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
