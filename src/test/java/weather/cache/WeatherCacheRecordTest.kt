/*
 * Tests JsonWeatherCacheRecord: its JSON round trip, and how isFresh and isExpired depend on the
 * age of the last successful download, on expireAgeSec and on the request id.
 */
package weather.cache

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.time.TimeUtil

class WeatherCacheRecordTest {
    /**
     * Builds a record for location 2643743 whose last successful download was ageSec seconds ago.
     */
    private fun record(ageSec: Long, expireAgeSec: Int = 0, requestId: String = "current") =
        JsonWeatherCacheRecord("2643743", requestId, "stub").apply {
            setSuccessfulDownloadTimeMillis(TimeUtil.now() - ageSec * 1000)
            this.expireAgeSec = expireAgeSec
        }

    @Test
    fun recordRoundTripsThroughJson() {
        val time = TimeUtil.formatTime(TimeUtil.now() - 600_000)
        val json = JsonHelper.parseObject(
            """{"weather":{"temperature":12.5,"sky":"clear"},"locationId":"2643743","requestId":"forecast",
            "successfulDownloadTime":"$time","downloadTime":"$time","expireAgeSec":600,
            "error":{"id":"timeout","message":"Timeout"},"stationId":"EGLL"}"""
        )
        val record = JsonWeatherCacheRecord("", "current", "stub")
        record.parseJson(json)
        // Parsing and then serializing gives back an equal JSON object, so every field shown
        // survives, including error and stationId.
        assertEquals(json, record.toJson())
    }

    @Test
    fun freshnessFollowsExpireAgeAndExpiryTheRequestPeriod() {
        // The limits these cases pin down: with expireAgeSec -1 a record stays fresh somewhere
        // between 1700 and 1900 s. With 600 the limit lies between 660 and 670 s, and with 0 it
        // lies between 60 and 70 s.
        assertTrue(record(1700, -1).isFresh)
        assertFalse(record(1900, -1).isFresh)
        assertTrue(record(660, 600).isFresh)
        assertFalse(record(670, 600).isFresh)
        assertTrue(record(60, 0).isFresh)
        assertFalse(record(70, 0).isFresh)
        // Expiry ignores expireAgeSec and depends on the request id. "current" and "nowcasting"
        // expire between 3500 and 3700 s, and "forecast" between 3700 and 28,900 s.
        assertFalse(record(3500).isExpired)
        assertTrue(record(3700).isExpired)
        assertFalse(record(3700, requestId = "forecast").isExpired)
        assertTrue(record(28_900, requestId = "forecast").isExpired)
        assertFalse(record(3500, requestId = "nowcasting").isExpired)
        assertTrue(record(3700, requestId = "nowcasting").isExpired)
        // A record that was never downloaded counts as expired and not fresh.
        val never = JsonWeatherCacheRecord("2643743", "current", "stub")
        assertTrue(never.isExpired)
        assertFalse(never.isFresh)
    }

    @Test
    fun jsonWithoutRequestIdKeepsTheRecordsRequestId() {
        val record = JsonWeatherCacheRecord("1", "forecast", "stub")
        // parseJson keeps the existing requestId when the JSON has none. With no download time
        // set, the record counts as expired.
        record.parseJson(JsonHelper.parseObject("""{"locationId":"2"}"""))
        assertEquals("forecast", record.requestId)
        assertTrue(record.isExpired)
    }
}
