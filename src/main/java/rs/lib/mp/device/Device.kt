package rs.lib.mp.device

import rs.lib.mp.AppContext

object Device {
    /** Screen density: 1 at 160 dpi. */
    @JvmStatic
    fun dpiScale(): Float = AppContext.get().resources.displayMetrics.density
}
