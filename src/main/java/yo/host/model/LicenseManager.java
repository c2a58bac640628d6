package yo.host.model;

/**
 * The user's licence. No store or purchase flow is part of this app here, so it answers unpaid.
 */
public final class LicenseManager {
    public boolean isSubscription() {
        return false;
    }
}
