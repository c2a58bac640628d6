/*
 * A flat bar stands for the rainbow, shown only while the weather's condition is named rain and
 * daylight is at least 0.5.
 */
package yo.lib.gl.stage.sky.rainbow

import rs.lib.gl.Quad
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.QuadBox

/** A rainbow, shown in rain by day. */
class RainbowBox(sky: ClassicSky) : QuadBox(sky, "rainbow", 0xff60c0) {
    override fun shown() = landscapeContext.weather.current.info.condition.name == "rain" && skyModel.daylight >= 0.5f

    override fun place(quad: Quad) {
        quad.setSize(width * 0.4f, 6f)
        // The bar spans 30% to 70% of the width.
        quad.x = width * 0.3f
        quad.y = height * 0.6f
    }
}
