package rs.lib.mp.debug

import rs.lib.mp.Log

/** Marks points of the app's run in the log, for tracing where time goes. */
object Trace {
    @JvmStatic
    fun mark(name: String) {
        Log.debug("trace: $name at ${System.currentTimeMillis()}")
    }
}
