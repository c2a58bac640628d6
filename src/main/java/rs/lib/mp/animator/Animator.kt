package rs.lib.mp.animator

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Moves a float value from where it is to a target value over a duration, linearly, one frame each
 * 16 ms on the looper of the thread that made it (the main looper when that thread has none).
 */
class Animator(private val getter: () -> Float, private val setter: (Float) -> Unit) {
    private var duration = 0L
    private var targetValue = 0f
    private var startValue = 0f
    private var startTime = 0L
    private var running = false
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val frame = Runnable { tick() }

    fun setDuration(ms: Long) {
        duration = ms
    }

    fun setTargetValue(value: Float) {
        targetValue = value
    }

    fun isRunning(): Boolean = running

    fun start() {
        handler.removeCallbacks(frame)
        startValue = getter()
        startTime = SystemClock.uptimeMillis()
        running = true
        tick()
    }

    fun cancel() {
        running = false
        handler.removeCallbacks(frame)
    }

    private fun tick() {
        if (!running) return
        val elapsed = SystemClock.uptimeMillis() - startTime
        val t = if (duration <= 0L) 1f else (elapsed.toFloat() / duration).coerceAtMost(1f)
        setter(startValue + (targetValue - startValue) * t)
        if (t >= 1f) {
            running = false
            return
        }
        handler.postDelayed(frame, 16)
    }
}
