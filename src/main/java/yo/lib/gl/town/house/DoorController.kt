package yo.lib.gl.town.house

import rs.lib.mp.time.Ticker

/**
 * Swings [door] open to [maxAngle] degrees and shut again, about the hinge [pivotAxis] picks: 1 the
 * door's left edge, 2 its right edge. The leaf is the door's first child.
 */
class DoorController(private val door: Door) {
    var maxAngle = 90f
    var pivotAxis = 1
    var angle = 0f
        private set
    private var target = 0f
    private val ticker = Ticker(33L, 0)

    init {
        ticker.onTick.add { step(ticker.delta) }
    }

    fun swing(open: Boolean) {
        target = if (open) maxAngle else 0f
        ticker.resume()
    }

    private fun step(delta: Long) {
        val d = SPEED * delta / 1000f
        angle = if (angle < target) Math.min(target, angle + d) else Math.max(target, angle - d)
        update()
        if (angle == target) ticker.pause()
    }

    fun update() {
        val leaf = door.children.firstOrNull() ?: return
        val c = Math.cos(Math.toRadians(angle.toDouble())).toFloat()
        leaf.scaleX = c
        if (pivotAxis == 2) {
            leaf.x = (leaf.contentSize()?.x ?: 0f) * (1 - c)
        }
    }

    companion object {
        // degrees per second
        private const val SPEED = 180f
    }
}
