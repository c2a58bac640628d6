package yo.app.ui

import yo.app.App

/** The debug panel of the landscape screen; it runs between start and dispose. */
class DebugPanelController(private val app: App) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    fun dispose() {
        isStarted = false
    }
}
