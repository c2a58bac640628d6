package yo.lib.gl.stage.landscape.parts.garland

import core.base.SeasonFlags
import yo.lib.gl.stage.landscape.parts.ShapePart

/**
 * A garland of lights, shown in the new year season: the art object of the path, or a garland
 * shape when the art has none. Style [STYLE_BLINKING] switches the lights on for [frameFraction]
 * of each second while the landscape plays.
 */
class GarlandPart(path: String) : ShapePart(path, null, "garland") {
    @JvmField
    var frameFraction = 1f
    private var style = STYLE_STATIC
    private var time = 0L

    fun setStyle(value: Int) {
        style = value
    }

    override fun doAddContent() {
        container.isVisible = SeasonFlags.newYear
        if (SeasonFlags.newYear && isEmpty) {
            container.addChild(createShape())
        }
    }

    override fun doTick(delta: Long) {
        if (style != STYLE_BLINKING) return
        time = (time + delta) % 1000
        container.alpha = if (time < frameFraction * 1000) 1f else 0.3f
    }

    companion object {
        const val STYLE_STATIC = 2
        const val STYLE_BLINKING = 4
    }
}
