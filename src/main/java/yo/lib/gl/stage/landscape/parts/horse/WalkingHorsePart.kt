package yo.lib.gl.stage.landscape.parts.horse

import yo.lib.gl.animals.horse.Horse
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * One horse of a [WalkingHorsesPart], shown in its container while attached. A browsing horse
 * walks and grazes by turns and turns back at the borders of its [area].
 */
class WalkingHorsePart(val horse: Horse, private val area: HorseWalkingArea) : LandscapePart() {
    var isBrowsing = false
        private set
    private var stateTime = 0L

    override fun doAttach() {
        container.addChild(horse)
    }

    override fun doDetach() {
        horse.parent?.removeChild(horse)
    }

    override fun doDispose() {
        horse.dispose()
    }

    /** Lets the horse wander on its own: it starts walking now. */
    fun browse() {
        isBrowsing = true
        walk()
    }

    private fun walk() {
        stateTime = 0
        horse.trackStack.selectTrackByName("start_walk_left").start()
    }

    private fun graze() {
        stateTime = 0
        horse.trackStack.selectTrackByName("graze_left").start()
    }

    fun tick(delta: Long) {
        horse.tick()
        if (!isBrowsing) return
        stateTime += delta
        if (horse.isWalking) {
            val s = vectorScale
            val step = WALK_SPEED * s * delta / 1000f
            val left = horse.direction == Horse.DIRECTION_LEFT
            horse.worldX += if (left) -step else step
            // Turns back at the borders of the area.
            if (left && horse.worldX <= area.leftBorder * s) {
                horse.direction = Horse.DIRECTION_RIGHT
            } else if (!left && horse.worldX >= area.rightBorder * s) {
                horse.direction = Horse.DIRECTION_LEFT
            }
            if (stateTime > WALK_MS) graze()
        } else if (stateTime > GRAZE_MS) {
            walk()
        }
    }

    companion object {
        // vector units per second
        private const val WALK_SPEED = 25f
        private const val WALK_MS = 6000L
        private const val GRAZE_MS = 4000L
    }
}
