package yo.lib.sound

import engine.gl.sound.LoopSound
import rs.lib.mp.sound.SoundManager
import rs.lib.mp.time.TimerQueue
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * What the sound controllers of a landscape share: the sound manager, the season read from the
 * landscape context, the timer queue of their one-shot sounds and their loops. Sounds are heard
 * only while the context plays; pausing it pauses every loop and the timer queue.
 */
class UniversalSoundContext(val soundManager: SoundManager, val landscapeContext: LandscapeContext) {
    @JvmField
    var timerQueue = TimerQueue()
    var isPlay = false
        private set
    var seasonId: String? = null
        private set
    private val loops = LinkedHashMap<LoopSound, Boolean>()

    val isWinter: Boolean
        get() = seasonId == "winter"

    /** Adds a loop its owner plays and stops itself; the context pauses it while it does not play. */
    fun add(loop: LoopSound) {
        loops[loop] = true
    }

    /** Whether [loop] is wanted to play; it is heard only while the context plays too. */
    fun setLoopWanted(loop: LoopSound, wanted: Boolean) {
        loops[loop] = wanted
        loop.setPlaying(wanted && isPlay)
    }

    fun readLandscapeContext() {
        seasonId = landscapeContext.seasonState.seasonId
    }

    fun setPlay(play: Boolean) {
        isPlay = play
        timerQueue.isPaused = !play
        for ((loop, wanted) in loops) {
            loop.setPlaying(wanted && play)
        }
    }

    /** Plays the sound file at [path] once, if the context plays. */
    fun playSound(path: String, volume: Float, pan: Float) {
        if (isPlay) soundManager.playSound(path, volume, pan)
    }

    fun dispose() {
        timerQueue.dispose()
        for (loop in loops.keys) loop.dispose()
        loops.clear()
    }
}
