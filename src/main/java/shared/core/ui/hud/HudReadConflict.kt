package shared.core.ui.hud

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * How far down the landscape's busy part reaches into the HUD, as a screen y (-1: no conflict).
 * HUD parts read it to keep text readable; onChange tells them it moved.
 */
class HudReadConflict {
    val onChange = Signal<Event>()
    private var level = -1

    fun getLevel(): Int = level

    fun setLevel(value: Int) {
        if (level == value) return
        level = value
        onChange.dispatch(Event("change"))
    }
}
