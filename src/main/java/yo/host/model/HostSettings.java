package yo.host.model;

/**
 * Settings of this build of the app.
 */
public final class HostSettings {
    public static Distribution.StoreType store = Distribution.StoreType.GOOGLE;

    private HostSettings() {
    }
}
