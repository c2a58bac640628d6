package yo.lib.gl.stage.sky.space

import rs.lib.gl.Quad
import rs.lib.mp.pixi.Point
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.QuadBox

/** The sun where the sky model puts it for the moment's hour, shown by day. */
class SunBox(sky: ClassicSky) : QuadBox(sky, "sun", 0xffe040) {
    override fun shown() = skyModel.daylight >= 0.3f

    override fun place(quad: Quad) {
        val point = Point()
        skyModel.findSunPoint(point)
        placeAt(quad, point, skyModel.sunSize)
    }
}
