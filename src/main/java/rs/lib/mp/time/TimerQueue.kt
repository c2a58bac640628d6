package rs.lib.mp.time

import android.os.SystemClock
import rs.lib.mp.Threads

/**
 * Callbacks due after a delay, run on the main thread. While paused nothing runs and each pending
 * callback keeps the time it has left, so resuming continues where pausing stopped.
 */
class TimerQueue {
    private inner class Entry(var remaining: Long, val callback: Runnable) : Runnable {
        var startedAt = 0L

        override fun run() {
            entries.remove(this)
            callback.run()
        }
    }

    private val entries = ArrayList<Entry>()

    var isPaused = true
        set(value) {
            if (field == value) return
            field = value
            val now = SystemClock.uptimeMillis()
            for (e in entries) {
                if (value) {
                    Threads.main().removeCallbacks(e)
                    e.remaining = Math.max(0, e.remaining - (now - e.startedAt))
                } else {
                    post(e, now)
                }
            }
        }

    val size: Int
        get() = entries.size

    /** Runs [callback] once, [delay] ms of unpaused time from now. */
    fun add(delay: Long, callback: Runnable) {
        val e = Entry(delay, callback)
        entries.add(e)
        if (!isPaused) post(e, SystemClock.uptimeMillis())
    }

    fun clear() {
        for (e in entries) Threads.main().removeCallbacks(e)
        entries.clear()
    }

    fun dispose() {
        clear()
    }

    private fun post(e: Entry, now: Long) {
        e.startedAt = now
        Threads.main().postDelayed(e, e.remaining)
    }
}
