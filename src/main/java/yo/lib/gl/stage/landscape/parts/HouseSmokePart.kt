package yo.lib.gl.stage.landscape.parts

import rs.lib.mp.pixi.DisplayObject
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * Smoke puffs rising from a chimney at ([chimneyX], [chimneyY]) from the top-left of its house's
 * art (in the art's units), fading as they rise, while the landscape plays.
 */
class HouseSmokePart(private val chimneyX: Float, private val chimneyY: Float) : ShapePart(null, null, "smoke") {
    private val puffs = ArrayList<DisplayObject>()

    override fun doAddContent() {
        puffs.clear()
        val house = parent?.container?.children?.firstOrNull()
        val x = (house?.x ?: 0f) + chimneyX
        val y = (house?.y ?: 0f) + chimneyY
        for (i in 0 until PUFFS) {
            val puff = createShape()
            puff.x = x
            puff.y = y - i * RISE / PUFFS
            puff.alpha = 1f - i.toFloat() / PUFFS
            container.addChild(puff)
            puffs.add(puff)
        }
    }

    override fun doTick(delta: Long) {
        val baseY = (parent?.container?.children?.firstOrNull()?.y ?: 0f) + chimneyY
        for (puff in puffs) {
            puff.y -= SPEED * delta / 1000f
            if (puff.y < baseY - RISE) puff.y = baseY
            puff.alpha = 1f - (baseY - puff.y) / RISE
        }
    }

    companion object {
        private const val PUFFS = 3
        // vector units
        private const val RISE = 60f
        private const val SPEED = 12f

        /** Adds a smoke part to [house] at [distance] metres, its chimney at ([x], [y]). */
        @JvmStatic
        fun add(house: LandscapePart, x: Float, y: Float, distance: Float): HouseSmokePart {
            val part = HouseSmokePart(x, y)
            part.distance = distance
            house.add(part)
            return part
        }
    }
}
