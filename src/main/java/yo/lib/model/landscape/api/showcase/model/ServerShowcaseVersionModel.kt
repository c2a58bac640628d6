/*
 * Keeps only the version string, which fromJson reads from the answer's versionTimestamp key, the
 * same key ServerShowcaseModel reads from a full showcase.
 */
package yo.lib.model.landscape.api.showcase.model

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonHelper

/**
 * The server's `version_only` answer: the showcase's current `versionTimestamp`.
 */
class ServerShowcaseVersionModel(val versionTimestamp: String?) {
    companion object {
        fun fromJson(json: JsonElement?): ServerShowcaseVersionModel {
            return ServerShowcaseVersionModel(JsonHelper.getString(json, "versionTimestamp"))
        }
    }
}
