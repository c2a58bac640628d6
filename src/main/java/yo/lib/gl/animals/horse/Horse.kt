package yo.lib.gl.animals.horse

import rs.lib.mp.animation.Track
import rs.lib.mp.animation.TrackStack
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A horse standing with its hooves at (worldX, worldY). Its art faces left; direction RIGHT mirrors
 * it. The tracks of [trackStack] animate it; a "start_..." track, once played, goes on with the
 * track of the same name without the prefix.
 */
class Horse(private val body: DisplayObject?) : DisplayObjectContainer() {
    val trackStack = TrackStack()

    var direction = DIRECTION_LEFT
        set(value) {
            field = value
            updateScale()
        }

    var worldX = 0f
        set(value) {
            field = value
            x = value
        }

    var worldY = 0f
        set(value) {
            field = value
            y = value
        }

    private var horseScale = 1f
    private val bodyY = body?.y ?: 0f

    override var scale: Float
        get() = horseScale
        set(value) {
            horseScale = value
            updateScale()
        }

    val isWalking: Boolean
        get() = trackStack.selectedTrack?.name?.contains("walk") == true

    init {
        for (name in arrayOf("start_walk_left", "start_walk_head_down_left")) {
            trackStack.add(Track(name, 8, false))
        }
        for (name in arrayOf("walk_left", "walk_head_down_left", "graze_left")) {
            trackStack.add(Track(name, 24))
        }
        trackStack.selectTrackByName("graze_left")
        if (body != null) {
            addChild(body)
        }
        updateScale()
    }

    /** One animation frame: the selected track steps, a finished start track hands over to its loop. */
    fun tick() {
        trackStack.tick()
        var track = trackStack.selectedTrack ?: return
        if (!track.isRunning && track.name.startsWith(START_PREFIX)) {
            track = trackStack.selectTrackByName(track.name.removePrefix(START_PREFIX))
            track.start()
        }
        val b = body ?: return
        // The body rises by a pixel every other walking frame: a stride.
        b.y = bodyY - if (isWalking && track.timeline.frame % 2 == 1) 1f else 0f
    }

    private fun updateScale() {
        scaleX = if (direction == DIRECTION_RIGHT) -horseScale else horseScale
        scaleY = horseScale
    }

    companion object {
        const val DIRECTION_LEFT = 1
        const val DIRECTION_RIGHT = 2
        private const val START_PREFIX = "start_"
    }
}
