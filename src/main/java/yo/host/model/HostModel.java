package yo.host.model;

/**
 * The host's model: what the app knows about the user.
 */
public final class HostModel {
    private final LicenseManager licenseManager = new LicenseManager();

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }
}
