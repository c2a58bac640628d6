package yo.app.landscape

import rs.lib.mp.Logger
import yo.lib.mp.gl.landscape.context.LandscapeContext

/** Watches the landscape context of the screen; logs when it starts and stops watching. */
class NanoMonitor(private val context: LandscapeContext) {
    private var disposed = false

    init {
        Logger.log("NanoMonitor started")
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        Logger.log("NanoMonitor disposed")
    }
}
