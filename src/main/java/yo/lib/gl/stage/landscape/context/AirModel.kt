package yo.lib.gl.stage.landscape.context

import kotlin.math.exp

object AirModel {
    /** Share of light the mist takes over one kilometre when the visibility is [visibilityM] metres. */
    @JvmStatic
    fun computeMistK(visibilityM: Float): Float = 1f - exp(-1000f / visibilityM)
}
