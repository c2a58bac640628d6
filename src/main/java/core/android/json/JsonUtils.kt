package core.android.json

import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.Log

/**
 * Helpers over org.json trees.
 */
object JsonUtils {
    @JvmStatic
    fun remove(json: JSONObject, key: String) {
        json.remove(key)
    }

    /** Text that is not a JSON object gives null. */
    @JvmStatic
    fun parse(text: String): JSONObject? = try {
        JSONObject(text)
    } catch (e: JSONException) {
        Log.error(e)
        null
    }

    /** The child object under key; when missing, null, or with create a new empty child. */
    @JvmStatic
    fun getJsonObject(json: JSONObject, key: String, create: Boolean): JSONObject? {
        json.optJSONObject(key)?.let { return it }
        if (!create) return null
        return JSONObject().also { json.put(key, it) }
    }

    @JvmStatic
    fun stringify(json: JSONObject?): String? = json?.toString()
}
