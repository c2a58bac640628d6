package yo.host.model;

import rs.lib.mp.AppContext;

/**
 * The user's licence. A subscription is recorded in the preferences by the purchase flow.
 */
public final class LicenseManager {
    public boolean isSubscription() {
        return AppContext.getPreferences().getBoolean("subscription", false);
    }
}
