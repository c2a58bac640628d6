package yo.lib.gl.stage.util

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.time.Ticker
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * The wind blowing in the landscape now: the context's wind speed (metres per second, the sign is
 * the direction) with gusts around it while [play] is on. [onChange] follows every change.
 */
class DynamicWindModel {
    var context: LandscapeContext? = null
        set(value) {
            field = value
            update()
        }
    var play = false
        set(value) {
            field = value
            if (value) ticker.resume() else ticker.pause()
        }
    var speed = 0f
        private set
    val onChange = Signal<Event>()
    private val ticker = Ticker(TICK_MS, 0)
    private var time = 0L

    init {
        ticker.onTick.add {
            time += ticker.delta
            update()
        }
    }

    private fun update() {
        val base = context?.windSpeed ?: 0f
        // Gusts: up to a fifth stronger or weaker, over a 7 second swing.
        val gust = 1f + GUST * Math.sin(time * 2 * Math.PI / GUST_PERIOD_MS).toFloat()
        val value = base * gust
        if (value == speed) return
        speed = value
        onChange.dispatch(Event("change"))
    }

    fun dispose() {
        ticker.pause()
        context = null
    }

    companion object {
        private const val TICK_MS = 250L
        private const val GUST = 0.2f
        private const val GUST_PERIOD_MS = 7000.0
    }
}
