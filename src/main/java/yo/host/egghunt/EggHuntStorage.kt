/*
 * Persists the egg hunt model inside the shared Options JSON under the "eggHunt" key and restores
 * it from there. Saving serializes each egg through its own writeJson into a kotlinx JSON tree,
 * turns that into a string and reparses it as an org.json node, because the options JSON is an
 * org.json object. Loading takes the reverse path. Each stored node's "id" is used as an index
 * into the model's egg list, so the model must already hold its eggs before loadEggHunt runs.
 */
package yo.host.egghunt

import rs.lib.mp.Log
import core.android.json.JsonUtils
import game.landscape.event.egghunt.eggs.model.EggHuntModel
import org.json.JSONException
import org.json.JSONObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonHelper
import yo.lib.model.repository.Options

object EggHuntStorage {
    /**
     * The old "eggHunt" node is removed before the new one is built, so if the put fails the
     * options keep no egg hunt data at all; invalidate is called afterwards in either case.
     */
    @JvmStatic
    fun saveEggHunt(eggHuntModel: EggHuntModel) {
        val list = eggHuntModel.eggs
        val options = Options.getWrite()
        val optionsJson = options.json
        JsonUtils.remove(optionsJson, "eggHunt")
        val map = LinkedHashMap<String, JsonElement>()
        val eggArray: MutableList<JsonElement> = ArrayList()
        for (i in list.indices) {
            val eggWrapper = list[i]
            val eggNode: MutableMap<String, JsonElement> = LinkedHashMap()
            eggWrapper.writeJson(eggNode)
            eggArray.add(JsonObject(eggNode))
        }
        JsonHelper.putArray(map, "egg", JsonArray(eggArray))
        JsonHelper.putBoolean(map, "welcomeSeen", eggHuntModel.welcomeSeen, false)
        val eggHuntString = JsonHelper.toJsonString(JsonObject(map))
        val eggHuntNode = JsonUtils.parse(eggHuntString)
        try {
            optionsJson.put("eggHunt", eggHuntNode)
        } catch (e: JSONException) {
            Log.error(e)
        }
        Options.getWrite().invalidate()
    }

    private fun getEggHuntJson(write: Boolean): JSONObject? {
        val options = Options.geti(write)
        return JsonUtils.getJsonObject(options.json, "eggHunt", write)
    }

    fun loadEggHunt(eggHuntModel: EggHuntModel) {
        val list = eggHuntModel.eggs
        // Read access only; when there is no stored node, or it cannot be stringified, the method
        // returns and the model keeps its current values.
        val eggHuntJsonNode = getEggHuntJson(false)
        val eggHuntJson = JsonUtils.stringify(eggHuntJsonNode)
        if (eggHuntJsonNode == null || eggHuntJson == null) {
            return
        }
        val eggHuntNode = JsonHelper.parseObject(eggHuntJson)
        eggHuntModel.welcomeSeen = JsonHelper.getBooleanOr(eggHuntNode, "welcomeSeen", false)
        val eggArray = JsonHelper.getArray(eggHuntNode, "egg")
        if (eggArray == null) {
            return
        }
        for (i in eggArray.indices) {
            // The "as" cast throws ClassCastException if an array element is not a JSON object.
            val eggNode = eggArray[i] as JsonObject
            // A missing id defaults to -1 and that node is skipped. An id outside 0..eggs.size-1,
            // for example 7 when there are five eggs, is skipped as well.
            var id = JsonHelper.getIntOr(eggNode, "id", -1)
            if (id == -1) {
                Log.warning("id not found for egg, node...\n$eggNode")
                continue
            }
            if (id !in list.indices) {
                Log.warning("unexpected egg id")
                continue
            }
            val egg = list[id]
            egg.readJson(eggNode)
            // "found" defaults to false, so a node without it marks its egg as not found.
            egg.setFound(JsonHelper.getBooleanOr(eggNode, "found", false))
        }
    }
}
