package rs.lib.mp.pixi

/**
 * A touch of one pointer at a stage point: [type] is [DOWN], [MOVE] or [UP]; an up with no move
 * since its down [isTap]. [consumed] once an object has handled it.
 */
class PointerEvent @JvmOverloads constructor(
    @JvmField val pointerIndex: Int,
    @JvmField val x: Float,
    @JvmField val y: Float,
    @JvmField val type: Int = MOVE,
    @JvmField val isTap: Boolean = false
) {
    @JvmField
    var consumed = false

    companion object {
        const val DOWN = 0
        const val MOVE = 1
        const val UP = 2
    }
}
