package rs.lib.mp.time

import android.os.SystemClock
import rs.lib.mp.Threads
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Dispatches [signal] every [interval] ms on the main thread, [repeatCount] times (0: without end),
 * then stops. [delta] is the time since the previous tick.
 */
class Ticker(val interval: Long, val repeatCount: Int) {
    val signal = Signal<Event>()

    val onTick: Signal<Event>
        get() = signal

    val tickSignal: Signal<Event>
        get() = signal

    /** The time since the previous tick, ms (the same as [delta]). */
    val time: Long
        get() = delta

    var delta: Long = 0
        private set

    var isRunning = false
        private set

    private var count = 0
    private var lastTime = 0L

    private val tick = Runnable {
        if (!isRunning) return@Runnable
        val now = SystemClock.uptimeMillis()
        delta = now - lastTime
        lastTime = now
        count++
        if (repeatCount != 0 && count >= repeatCount) {
            isRunning = false
        } else {
            schedule()
        }
        signal.dispatch(Event("tick"))
    }

    /** Starts from the first tick again. */
    fun start() {
        count = 0
        pause()
        resume()
    }

    fun pause() {
        isRunning = false
        Threads.main().removeCallbacks(tick)
    }

    /** Runs again unless running or every tick is done. */
    fun resume() {
        if (isRunning || (repeatCount != 0 && count >= repeatCount)) return
        isRunning = true
        lastTime = SystemClock.uptimeMillis()
        schedule()
    }

    private fun schedule() {
        Threads.main().postDelayed(tick, interval)
    }
}
