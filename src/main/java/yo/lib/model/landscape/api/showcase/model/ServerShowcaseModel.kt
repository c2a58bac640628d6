package yo.lib.model.landscape.api.showcase.model

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonHelper

/**
 * The showcase as the server sends it; its version is the server's `versionTimestamp`.
 */
class ServerShowcaseModel(val versionTimestamp: String?) {
    companion object {
        fun fromJson(json: JsonElement?): ServerShowcaseModel {
            return ServerShowcaseModel(JsonHelper.getString(json, "versionTimestamp"))
        }
    }
}
