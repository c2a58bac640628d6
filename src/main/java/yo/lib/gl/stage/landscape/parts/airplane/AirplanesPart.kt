package yo.lib.gl.stage.landscape.parts.airplane

import rs.lib.mp.Range
import rs.lib.mp.pixi.DisplayObject
import yo.lib.gl.stage.landscape.parts.ShapePart

/**
 * An airplane crossing the sky at a height from [yRange] (vector units) and a distance from
 * [distanceRange] (metres, farther is smaller and slower); each crossing picks new values.
 */
class AirplanesPart : ShapePart(null, null, "airplane") {
    @JvmField
    var yRange: Range = Range(400f, 600f)
    @JvmField
    var distanceRange: Range = Range(1000f, 2000f)
    private var airplane: DisplayObject? = null

    override fun doAddContent() {
        val a = createShape()
        container.addChild(a)
        airplane = a
        launch(a)
        a.x = viewWidth / 2
    }

    private fun launch(a: DisplayObject) {
        a.x = viewWidth + 100 * vectorScale
        a.y = yRange.random() * vectorScale
        a.scale = distanceRange.start / distanceRange.random()
    }

    override fun doTick(delta: Long) {
        val a = airplane ?: return
        a.x -= SPEED * vectorScale * a.scale * delta / 1000f
        if (a.x < -100 * vectorScale) launch(a)
    }

    companion object {
        // vector units per second at scale 1
        private const val SPEED = 40f
    }
}
