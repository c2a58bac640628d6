/*
 * Drives one wind loop from a DynamicWindModel: every change of the model calls update(), which
 * sets the loop's volume from the wind speed and marks it wanted only at MIN_SPEED or more.
 */
package yo.lib.sound

import engine.gl.sound.LoopSound
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.lib.gl.stage.util.DynamicWindModel

/** Wind heard louder as the wind of [windModel] blows harder; still air is silent. */
class WindSoundController(private val context: UniversalSoundContext, private val windModel: DynamicWindModel) {
    private val loop = LoopSound(context.soundManager, "yolib/wind_loop_1.ogg")
    private val onWindChange = EventListener<Event> { update() }

    init {
        context.setLoopWanted(loop, false)
        windModel.onChange.add(onWindChange)
    }

    fun update() {
        // The sign is dropped, so wind from either direction sounds the same.
        val speed = Math.abs(windModel.speed)
        // Volume rises linearly up to FULL_SPEED and stays at MAX_VOLUME beyond it: speed 6 gives
        // 6 / 12 * 0.5 = 0.25.
        loop.setVolume(Math.min(1f, speed / FULL_SPEED) * MAX_VOLUME)
        context.setLoopWanted(loop, speed >= MIN_SPEED)
    }

    fun dispose() {
        // Removed first, so later wind changes no longer call update() on the disposed loop.
        windModel.onChange.remove(onWindChange)
        loop.dispose()
    }

    companion object {
        // metres per second
        private const val MIN_SPEED = 1f
        private const val FULL_SPEED = 12f
        private const val MAX_VOLUME = 0.5f
    }
}
