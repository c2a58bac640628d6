package yo.lib.gl.stage.sky.planes

import rs.lib.mp.pixi.Container
import yo.lib.gl.stage.sky.ClassicSky

/** Holds the planes of a sky. */
class PlaneBoxContainer(val sky: ClassicSky) : Container() {
    init {
        name = "planes"
    }
}
