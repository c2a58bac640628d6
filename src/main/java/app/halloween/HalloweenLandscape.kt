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
        // The land's size, 960 x 1200 vector units, is the view's; layout fits it in the viewport.
        view.width = 960 * view.vectorScale
        view.height = 1200 * view.vectorScale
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
