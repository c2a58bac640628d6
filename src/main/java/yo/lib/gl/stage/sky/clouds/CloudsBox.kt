package yo.lib.gl.stage.sky.clouds

import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.SkyPartBox

/** The clouds of a classic sky: the cumulus field and, along the bottom, the horizon clouds. */
class CloudsBox(sky: ClassicSky) : SkyPartBox(sky) {
    @JvmField
    val cumulus = CumulusCloudsBox(sky)
    @JvmField
    val horizon = HorizonCloudsBox(sky)

    init {
        name = "clouds"
        addChild(cumulus)
        addChild(horizon)
    }

    override fun doLayout() {
        layoutExpandChildren()
    }
}
