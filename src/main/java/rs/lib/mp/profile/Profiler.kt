package rs.lib.mp.profile

import rs.lib.mp.Log

/** Logs marks with the milliseconds since the previous mark. */
object Profiler {
    private var last = 0L

    @JvmStatic
    fun mark(text: String) {
        val now = System.nanoTime()
        val ms = if (last == 0L) 0.0 else (now - last) / 1e6
        last = now
        Log.info("profile +${"%.2f".format(ms)}ms $text")
    }
}
