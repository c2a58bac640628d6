package yo.host.model;

/**
 * The host's model: what the app knows about the user.
 */
public final class HostModel {
    private final LicenseManager licenseManager = new LicenseManager();
    private final yo.lib.mp.model.location.LocationManager locationManager = new yo.lib.mp.model.location.LocationManager();

    public yo.lib.mp.model.location.LocationManager getLocationManager() {
        return locationManager;
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }
}
