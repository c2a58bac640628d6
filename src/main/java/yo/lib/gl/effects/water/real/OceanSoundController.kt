package yo.lib.gl.effects.water.real

import engine.gl.sound.LoopSound
import rs.lib.mp.sound.SoundManager
import rs.lib.mp.task.Task
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * The ocean's sounds: the surf, which plays while the water layer asks for it, and the water
 * loop, which the ocean landscape plays and turns up with the wind.
 */
class OceanSoundController(soundManager: SoundManager) {
    private val surf = LoopSound(soundManager, SURF_PATH)

    val water = LoopSound(soundManager, WATER_PATH)

    val isPlaying: Boolean
        get() = surf.isPlaying

    fun setPlay(play: Boolean) {
        surf.setPlay(play)
    }

    fun dispose() {
        surf.dispose()
    }

    /** Loads the sounds; run it off the main thread, players are prepared as they are made. */
    class LoadTask(val context: LandscapeContext, private val soundManager: SoundManager) : Task() {
        var soundController: OceanSoundController? = null
            private set

        init {
            name = "OceanSoundController.LoadTask"
        }

        override fun doStart() {
            soundController = OceanSoundController(soundManager)
            done()
        }
    }

    companion object {
        const val SURF_PATH = "ocean/sounds/surf.wav"
        const val WATER_PATH = "ocean/sounds/water.wav"
    }
}
