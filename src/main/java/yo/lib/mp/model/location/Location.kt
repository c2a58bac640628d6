package yo.lib.mp.model.location

import rs.lib.mp.RsRunnable
import rs.lib.mp.Threads

/**
 * A place the app shows, selected by its geo id; the manager knows which ids are in use.
 */
class Location(val manager: LocationManager, val name: String) {
    var id: String? = null
        private set

    /** Selects the location; onReady runs on the main thread once it is. */
    fun select(id: String, onReady: RsRunnable) {
        manager.onDispose(this)
        this.id = id
        manager.onSelect(this, id)
        Threads.main().post(onReady)
    }

    fun dispose() {
        manager.onDispose(this)
    }
}
