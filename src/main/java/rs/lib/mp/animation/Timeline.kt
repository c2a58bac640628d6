package rs.lib.mp.animation

/** Frames 0 until [frameCount] of an animation and the one shown now. */
class Timeline(val frameCount: Int) {
    var frame = 0
        set(value) {
            field = Math.floorMod(value, frameCount)
        }

    /** Moves one frame on; returns false when the last frame was passed (the timeline wraps to 0). */
    fun next(): Boolean {
        frame = frame + 1
        return frame != 0
    }
}
