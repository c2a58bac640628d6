package yo.app.landscape.eventbox

import yo.app.App

/** The box of landscape events of the app; it lives until disposed. */
class EventBox(private val app: App) {
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
