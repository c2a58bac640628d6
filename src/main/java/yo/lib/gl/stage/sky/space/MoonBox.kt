package yo.lib.gl.stage.sky.space

import rs.lib.gl.Quad
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.QuadBox

/** The moon, shown at night. */
class MoonBox(sky: ClassicSky) : QuadBox(sky, "moon", 0xe8e8d0) {
    override fun shown() = skyModel.daylight < 0.3f

    override fun place(quad: Quad) {
        quad.setSize(16f, 16f)
        quad.x = width * 0.2f
        quad.y = height * 0.3f
    }
}
