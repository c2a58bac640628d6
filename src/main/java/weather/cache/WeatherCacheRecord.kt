/*
 * An abstract cached weather record for one location, request kind and provider, with JSON
 * round-tripping and expiry checks. Subclasses supply the weather payload through parseWeather,
 * putWeather and createEmpty. parseJson reads the common fields and the "weather" or
 * "weatherModel" object; toJson writes "weather" only when hasWeather is set, followed by the
 * common fields. Both download-time strings pass through limitToNow, so when set they are at most
 * a second ahead of the current time. Expiry is judged two ways: isFresh uses
 * successfulDownloadTime plus expireAgeSeconds, and isExpired uses a fixed period per requestId.
 */
package weather.cache

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.ErrorReporter
import rs.lib.mp.RsError
import rs.lib.mp.RsErrorSerializer
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.time.TimeUtil

abstract class WeatherCacheRecord(
    locationId: String,
    requestId: String,
    val providerId: String,
) {
    /**
     * Set only by setSuccessfulDownloadTimeMillis, parseJson and clone; it drives expireTime,
     * isFresh and isExpired.
     */
    private var successfulDownloadTime: String? = null
        set(value) {
            field = limitToNow(value)
        }
    /**
     * Unlike successfulDownloadTime, no expiry check here reads it; it is only stored, copied and
     * serialized.
     */
    var downloadTime: String? = null
        private set(value) {
            field = limitToNow(value)
        }
    /**
     * Read from JSON with a default of 0; -1 selects the 1800 s default in expireAgeSeconds.
     */
    @JvmField
    var expireAgeSec: Int = 0
    @JvmField
    var error: RsError? = null
    @JvmField
    var stationId: String? = null
    var cacheKey: String? = null
    @JvmField
    var loaded = false
    var locationId: String = locationId
        private set
    var requestId: String = requestId
        private set

    /**
     * True when the record holds weather data.
     */
    @JvmField
    var hasWeather = false
    /**
     * -1 yields 1800. Any other value gets a 65 s margin, so 600 → 665 and 0 → 65.
     */
    val expireAgeSeconds: Long
        get() {
            if (expireAgeSec == -1) {
                return 1800
            }
            var expireAgeSeconds = expireAgeSec.toLong()
            if (expireAgeSeconds != -1L) {
                expireAgeSeconds += 65
            } else {
                expireAgeSeconds = 1800
            }
            return expireAgeSeconds
        }
    /**
     * A null or empty string reads as 0. Setting formats the millis, then the private setter caps
     * the result with limitToNow.
     */
    var downloadTimeMillis: Long
        get() {
            val time = downloadTime
            return if (time != null && time != "") TimeUtil.parseTime(time) else 0L
        }
        set(time: Long) {
            downloadTime = formatMillis(time)
        }
    private val successfulDownloadTimeMillis: Long
        get() {
            val time = successfulDownloadTime
            return if (time != null && time != "") TimeUtil.parseTime(time) else 0L
        }
    /**
     * For example, a successful download at T with expireAgeSec 600 gives T + 665 000 ms; with no
     * successful download the result is 0.
     */
    val expireTime: Long
        get() = successfulDownloadTime?.let {
            TimeUtil.parseTime(it) + expireAgeSeconds * 1000
        } ?: 0L

    /**
     * Ignores expireAgeSec entirely. A forecast downloaded 9 h ago is expired (9 h > 8 h), while a
     * current record 30 min old is not.
     */
    val isExpired: Boolean
        get() = run {
            val now = TimeUtil.now()

            // Never downloaded
            val downloaded = successfulDownloadTimeMillis
            if (downloaded == 0L) {
                return@run true
            }
            // A "current" or "nowcasting" record is expired after 3 600 000 ms (1 h) and a
            // "forecast" record after 28 800 000 ms (8 h). Any other requestId throws.
            val period = when (requestId) {
                "current", "nowcasting" -> 3600000L
                "forecast" -> 28800000L
                else -> throw IllegalStateException("Unexpected requestId=$requestId")
            }

            // The age of weather is too large
            now - downloaded > period
        }
    /**
     * False when expireTime is unset according to TimeUtil.isUnset, otherwise true up to and
     * including the expire moment. Because it uses a different threshold, it can disagree with
     * isExpired.
     */
    val isFresh: Boolean
        get() {
            val expire = expireTime
            if (TimeUtil.isUnset(expire)) {
                return false
            }
            return TimeUtil.now() <= expire
        }

    /**
     * Parses the weather part of the record json.
     */
    protected abstract fun parseWeather(json: JsonObject?)

    /**
     * Subclasses should create their own instance of WeatherCacheRecord.
     * The common fields will be duplicated by the base class.
     */
    protected abstract fun createEmpty(): WeatherCacheRecord

    /**
     * Writes the weather part of the record into json.
     * @param json
     */
    abstract fun putWeather(json: MutableMap<String, JsonElement>)

    /**
     * Parse weather and its properties
     *
     * @param [json] json with weather data
     */
    fun loadWeather(json: JsonObject?) {
        // Unlike parseJson, this does not update hasWeather.
        parseWeather(json)
    }

    fun setSuccessfulDownloadTimeMillis(time: Long) {
        successfulDownloadTime = formatMillis(time)
    }

    /**
     * A missing locationId or requestId, or a requestId other than the three known kinds, is
     * logged and returns early, leaving the later fields as they were.
     */
    fun parseJson(json: JsonObject?) {
        locationId = JsonHelper.getString(json, "locationId") ?: run {
            ErrorReporter.logException(IllegalStateException("locationId missing in weatherJson"))
            return
        }
        requestId = JsonHelper.getString(json, "requestId") ?: run {
            ErrorReporter.logException(IllegalStateException("requestId missing in weatherJson"))
            return
        }
        if (requestId != "current" && requestId != "forecast" && requestId != "nowcasting") {
            ErrorReporter.setString("requestId", requestId)
            ErrorReporter.logException(IllegalStateException("unexpected requestId"))
            return
        }
        // "weatherModel" is consulted only when there is no "weather" entry; toJson always writes
        // "weather".
        val weather = json?.get("weather")?.jsonObject ?: json?.get("weatherModel")?.jsonObject
        hasWeather = weather != null
        weather?.let { parseWeather(it) }
        // The property setters run limitToNow, so a stored time in the future comes back as the
        // current time.
        successfulDownloadTime = JsonHelper.getString(json, "successfulDownloadTime")
        downloadTime = JsonHelper.getString(json, "downloadTime")
        // error is replaced only when an error object is present; otherwise the previous error
        // stays.
        expireAgeSec = JsonHelper.getIntOr(json, "expireAgeSec", 0)
        val errorJson = JsonHelper.getObject(json, "error")
        if (errorJson != null) {
            error = RsErrorSerializer.parse(errorJson)
        }
        stationId = JsonHelper.getString(json, "stationId")
    }

    /**
     * LinkedHashMap keeps insertion order, so the weather object precedes the common fields.
     */
    fun toJson(): JsonObject {
        val result = LinkedHashMap<String, JsonElement>()
        putWeatherJson(result)
        return JsonObject(result)
    }

    /**
     * Copies the common state onto a fresh record from createEmpty, with the time strings capped
     * again by limitToNow. locationId, requestId, cacheKey, loaded and the weather payload are not
     * copied by this method, and error is shared by reference.
     */
    fun clone(): Any {
        val result = createEmpty()
        result.downloadTime = downloadTime
        result.successfulDownloadTime = successfulDownloadTime
        result.expireAgeSec = expireAgeSec
        result.error = error
        result.stationId = stationId
        result.hasWeather = hasWeather
        return result
    }

    /**
     * A time later than one second from now is replaced with the current time.
     */
    private fun limitToNow(value: String?): String? {
        val now = TimeUtil.now()
        val valueTime = if (value != null && value != "") TimeUtil.parseTime(value) else 0L
        return if (valueTime != 0L && valueTime > now + 1000) {
            TimeUtil.formatTime(now)
        } else {
            value
        }
    }

    private fun putWeatherJson(result: MutableMap<String, JsonElement>) {
        if (hasWeather) {
            val weatherJson = LinkedHashMap<String, JsonElement>()
            putWeather(weatherJson)
            result.put("weather", JsonObject(weatherJson))
        }
        putCommonFields(result)
    }

    private fun putCommonFields(result: MutableMap<String, JsonElement>) {
        JsonHelper.putString(result, "locationId", locationId)
        JsonHelper.putString(result, "requestId", requestId)
        JsonHelper.putString(result, "successfulDownloadTime", successfulDownloadTime)
        JsonHelper.putString(result, "downloadTime", downloadTime)
        JsonHelper.putInt(result, "expireAgeSec", expireAgeSec)
        val errorInstance = error
        if (errorInstance != null) {
            val errorJson = LinkedHashMap<String, JsonElement>()
            RsErrorSerializer.write(errorInstance, errorJson)
            result.put("error", JsonObject(errorJson))
        }
        JsonHelper.putString(result, "stationId", stationId)
    }

    companion object {
        /**
         * Null in gives null out; the cast depends on clone returning the record built by
         * createEmpty.
         */
        fun copyRecord(weatherRecord: WeatherCacheRecord?): WeatherCacheRecord? =
            weatherRecord?.let { it.clone() as WeatherCacheRecord }

        fun formatMillis(millis: Long): String? = TimeUtil.formatTime(millis)
    }

    interface Callback {
        fun accept(record: WeatherCacheRecord?)
    }
}
