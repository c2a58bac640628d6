package yo.lib.mp.model.location

/**
 * The locations the app works with, by id.
 */
class LocationManager {
    private val selected = LinkedHashMap<String, MutableList<Location>>()

    internal fun onSelect(location: Location, id: String) {
        selected.getOrPut(id) { mutableListOf() }.add(location)
    }

    internal fun onDispose(location: Location) {
        selected.values.forEach { it.remove(location) }
        selected.values.removeAll { it.isEmpty() }
    }

    /** Ids that some location has selected. */
    fun getSelectedIds(): Set<String> = selected.keys
}
