package weather.cache

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A cache record that keeps its weather part as the JSON it was given.
 */
class JsonWeatherCacheRecord(locationId: String, requestId: String, providerId: String) :
    WeatherCacheRecord(locationId, requestId, providerId) {
    var weather: JsonObject? = null
        private set

    override fun parseWeather(json: JsonObject?) {
        weather = json
    }

    /** The weather JSON cannot change, so the copy shares it. */
    override fun createEmpty(): WeatherCacheRecord =
        JsonWeatherCacheRecord(locationId, requestId, providerId).also { it.weather = weather }

    override fun putWeather(json: MutableMap<String, JsonElement>) {
        weather?.let { json.putAll(it) }
    }
}
