package game.landscape.event.egghunt.eggs.model

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonHelper

/**
 * The egg hunt: eggs with ids 0 until eggCount, each found or not, and whether the welcome was seen.
 * onChange is dispatched when any of these changes.
 */
class EggHuntModel(eggCount: Int) {
    val onChange = Signal<Event>()
    val eggs: List<Egg> = List(eggCount) { Egg(this, it) }
    var welcomeSeen = false
        set(value) {
            if (field == value) return
            field = value
            onChange.dispatch(Event("change"))
        }
}

class Egg(private val model: EggHuntModel, val id: Int) {
    private var found = false

    fun isFound(): Boolean = found

    fun setFound(value: Boolean) {
        if (found == value) return
        found = value
        model.onChange.dispatch(Event("change"))
    }

    fun writeJson(json: MutableMap<String, JsonElement>) {
        JsonHelper.putInt(json, "id", id)
        JsonHelper.putBoolean(json, "found", found, false)
    }

    /** An egg keeps no state beyond its id and found flag, which the storage applies. */
    fun readJson(json: JsonObject) {
    }
}
