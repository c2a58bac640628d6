/*
 * A single 2-pixel quad stands for the stars, shown while daylight is under 0.3, the same
 * threshold below which the moon shows.
 */
package yo.lib.gl.stage.sky.star

import rs.lib.gl.Quad
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.QuadBox

/** Stars, shown while there is little daylight. */
class StarBox(sky: ClassicSky) : QuadBox(sky, "stars", 0xffffff) {
    override fun shown() = skyModel.daylight < 0.3f

    override fun place(quad: Quad) {
        quad.setSize(2f, 2f)
        quad.x = width * 0.3f
        quad.y = height * 0.2f
    }
}
