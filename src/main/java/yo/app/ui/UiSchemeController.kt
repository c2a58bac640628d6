package yo.app.ui

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.ui.core.UiManager
import yo.lib.gl.stage.LandscapeHost

/**
 * Keeps the UI's text colour readable over the landscape: light text while the landscape is dark,
 * dark text otherwise, checked at start and on each landscape switch.
 */
class UiSchemeController(private val uiManager: UiManager, private val host: LandscapeHost) {
    private val switchListener = EventListener<Event> { apply() }

    fun start() {
        host.onLandscapeSwitch.add(switchListener)
        apply()
    }

    fun dispose() {
        host.onLandscapeSwitch.remove(switchListener)
    }

    private fun apply() {
        uiManager.theme["color"] = if (host.context.lightModel.isDark()) 0xFFFFFF else 0x000000
    }
}
