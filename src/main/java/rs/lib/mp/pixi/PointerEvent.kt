package rs.lib.mp.pixi

/**
 * A touch of one pointer at a stage point; [consumed] once an object has handled it.
 */
class PointerEvent(@JvmField val pointerIndex: Int, @JvmField val x: Float, @JvmField val y: Float) {
    @JvmField
    var consumed = false
}
