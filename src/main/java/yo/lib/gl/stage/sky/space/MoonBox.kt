package yo.lib.gl.stage.sky.space

import rs.lib.gl.Quad
import rs.lib.mp.pixi.Point
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.QuadBox

/** The moon where the sky model puts it for the moment's hour, shown at night. */
class MoonBox(sky: ClassicSky) : QuadBox(sky, "moon", 0xe8e8d0) {
    override fun shown() = skyModel.daylight < 0.3f

    override fun place(quad: Quad) {
        val point = Point()
        skyModel.findMoonPoint(point)
        placeAt(quad, point, skyModel.moonSize)
    }
}
