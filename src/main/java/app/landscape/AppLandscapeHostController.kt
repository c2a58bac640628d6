package app.landscape

import rs.lib.mp.Logger
import yo.lib.mp.gl.landscape.context.LandscapeContext

/** The landscape screen's host controller: it logs what the base class applies. */
class AppLandscapeHostController(context: LandscapeContext) : LandscapeHostController(context) {
    override fun onParallaxApplied() {
        Logger.log("parallax applied, enabled=${host.context!!.isParallaxEnabled()}")
    }

    override fun onLandscapeSwitched() {
        Logger.log("landscape switched, landscape=${host.landscape}")
    }
}
