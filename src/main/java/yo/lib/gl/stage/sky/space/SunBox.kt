package yo.lib.gl.stage.sky.space

import rs.lib.gl.Quad
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.QuadBox

/** The sun, shown by day. */
class SunBox(sky: ClassicSky) : QuadBox(sky, "sun", 0xffe040) {
    override fun shown() = skyModel.daylight >= 0.3f

    override fun place(quad: Quad) {
        quad.setSize(24f, 24f)
        quad.x = width * 0.7f
        quad.y = height * 0.25f
    }
}
