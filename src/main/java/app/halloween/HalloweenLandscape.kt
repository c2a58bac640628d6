package app.halloween

import rs.lib.Projector
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeView

/**
 * The halloween landscape: a view with a projector whose land holds the pumpkins of
 * [HalloweenPumpkinsPart].
 */
class HalloweenLandscape : Landscape() {
    override fun doInit() {
        val view = LandscapeView(this)
        val projector = Projector()
        projector.setHorizonY(HORIZON_Y * view.vectorScale)
        view.projector = projector
        this.view = view
        view.landPart.add(HalloweenPumpkinsPart())
    }

    companion object {
        // vector units
        private const val HORIZON_Y = 1000f
    }
}
