package rs.lib.mp.time

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Time helpers. Times are milliseconds since the epoch (UTC); 0 means unset. formatTime/parseTime
 * use ISO-8601 UTC text, formatTimestamp/parseTimestamp a plain number string (for preferences).
 */
object TimeUtil {
    private const val RECENT_MS = 24 * 60 * 60 * 1000L

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    @JvmStatic
    fun getCurrentTimeMs(): Long = now()

    /** The local time now at a place timeZone hours from UTC. */
    @JvmStatic
    fun now(timeZone: Float): Long = now() + (timeZone * 3600_000L).toLong()

    /** The start of the day of a time. */
    @JvmStatic
    fun startOfDay(time: Long): Long = time - Math.floorMod(time, RECENT_MS)

    @JvmStatic
    fun isUnset(time: Long): Boolean = time == 0L

    /** True when the time is set and less than a day old. */
    @JvmStatic
    fun isRecent(time: Long): Boolean = !isUnset(time) && now() - time < RECENT_MS

    @JvmStatic
    fun formatTimestamp(time: Long): String? = if (isUnset(time)) null else time.toString()

    /** Null or unreadable text gives 0. */
    @JvmStatic
    fun parseTimestamp(text: String?): Long = text?.toLongOrNull() ?: 0L

    @JvmStatic
    fun formatTime(time: Long): String? = if (isUnset(time)) null else isoFormat().format(Date(time))

    /** Unreadable text gives 0. */
    @JvmStatic
    fun parseTime(text: String): Long = try {
        isoFormat().parse(text)?.time ?: 0L
    } catch (e: ParseException) {
        0L
    }

    private fun isoFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}
