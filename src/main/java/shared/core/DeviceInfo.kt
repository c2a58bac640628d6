package shared.core

import rs.lib.mp.AppContext

object DeviceInfo {
    /** A screen whose smallest side is 600 dp or more. */
    @JvmStatic
    val isTablet: Boolean
        get() = AppContext.get().resources.configuration.smallestScreenWidthDp >= 600
}
