package rs.lib.mp.animation

/** A named animation: its timeline plays while the track runs, once or in a loop. */
class Track @JvmOverloads constructor(val name: String, frameCount: Int, @JvmField var isLoop: Boolean = true) {
    val timeline = Timeline(frameCount)
    var isRunning = false
        private set

    /** Plays from the first frame. */
    fun start() {
        timeline.frame = 0
        isRunning = true
    }

    fun stop() {
        isRunning = false
    }

    /** One frame step; a track that does not loop stops on its last frame. */
    fun tick() {
        if (!isRunning) return
        if (!isLoop && timeline.frame == timeline.frameCount - 1) {
            isRunning = false
            return
        }
        timeline.next()
    }
}
