package yo.lib.gl.stage.sky.lightening

import rs.lib.mp.task.Task
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.SkyPartBox

/** Holds the lightning bolts of a storm; bolts are shapes, so nothing is to load. */
class LighteningBox(sky: ClassicSky) : SkyPartBox(sky) {
    init {
        name = "lightening"
    }

    /** A bolt of [size] (1-5; the larger, the longer), to add where it strikes. */
    fun createLightening(size: Int): Lightening = Lightening(40 * size.coerceIn(1, 5))

    fun isPreloaded(): Boolean = true

    fun preload(): Task = Task()
}
