package yo.app.landscape

import yo.app.App

/** The parallax panel of the landscape screen; it runs between start and dispose. */
class ParallaxPanelController(private val app: App) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    fun dispose() {
        isStarted = false
    }
}
