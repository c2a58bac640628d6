package yo.lib.gl.stage.landscape.parts.balloon

import rs.lib.mp.Range
import rs.lib.mp.pixi.DisplayObject
import yo.lib.gl.stage.landscape.parts.ShapePart

/**
 * A balloon that rises from the ground level (pixels) into the sky and starts again at a new x;
 * its size follows a distance taken from [zRange] (metres, nearer is bigger).
 */
class BalloonsPart(path: String, anchor: String?) : ShapePart(path, anchor, "balloon") {
    var zRange = Range(500f, 1500f)
    private var groundLevel = 0f
    private var balloon: DisplayObject? = null

    fun setGroundLevel(value: Float) {
        groundLevel = value
    }

    override fun doAddContent() {
        val b = createShape()
        container.addChild(b)
        balloon = b
        launch(b)
    }

    private fun launch(b: DisplayObject) {
        b.x = viewWidth * (0.2f + 0.6f * Math.random().toFloat())
        b.y = groundLevel
        b.scale = zRange.start / zRange.random()
    }

    override fun doTick(delta: Long) {
        val b = balloon ?: return
        b.y -= RISE_SPEED * vectorScale * b.scale * delta / 1000f
        if (b.y < 0) launch(b)
    }

    companion object {
        // vector units per second at scale 1
        private const val RISE_SPEED = 20f
    }
}
