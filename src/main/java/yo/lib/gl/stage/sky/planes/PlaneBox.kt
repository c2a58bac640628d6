package yo.lib.gl.stage.sky.planes

import rs.lib.gl.Quad
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.QuadBox

/** A plane high in the sky, under the clouds. */
class PlaneBox(private val classicSky: ClassicSky) : QuadBox(classicSky, "plane", 0x808890) {
    override fun place(quad: Quad) {
        quad.setSize(12f, 3f)
        quad.x = classicSky.width * 0.45f
        quad.y = classicSky.height * 0.15f
    }
}
