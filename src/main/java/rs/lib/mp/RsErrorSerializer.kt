/*
 * Reads and writes an RsError's three string fields through JsonHelper; parse returns null without
 * an id, and message and details are taken as JsonHelper returns them.
 */
package rs.lib.mp

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonHelper

/**
 * An RsError as JSON: {"id", "message", "details"}.
 */
object RsErrorSerializer {
    /** Null when the id is missing. */
    fun parse(json: JsonObject): RsError? {
        val id = JsonHelper.getString(json, "id") ?: return null
        return RsError(id, JsonHelper.getString(json, "message"), JsonHelper.getString(json, "details"))
    }

    /**
     * Each of the three keys goes to JsonHelper, details even when it is null.
     */
    fun write(error: RsError, json: MutableMap<String, JsonElement>) {
        JsonHelper.putString(json, "id", error.id)
        JsonHelper.putString(json, "message", error.message)
        JsonHelper.putString(json, "details", error.details)
    }
}
