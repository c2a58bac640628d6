package core.android.ui.manager

import core.android.display.KeyboardEvent
import rs.lib.mp.pixi.DisplayObject

/**
 * Keeps the display object that has the key focus. Keys go to it while it is on the stage and
 * visible; without one nothing takes them.
 */
class UiFocusManager {
    var focused: DisplayObject? = null

    /** True when the focused object took the key. */
    fun handleKeyEvent(e: KeyboardEvent): Boolean {
        val target = focused ?: return false
        if (target.isDisposed || target.stage == null || !target.isWorldVisible) {
            focused = null
            return false
        }
        e.consumed = true
        return true
    }
}
