package yo.app.landscape.copyright

import rs.lib.mp.pixi.Container
import yo.app.landscape.screen.LandscapeScreen

/** The bar that names where the landscape comes from, on the landscape screen. */
class CopyrightBar(val screen: LandscapeScreen) : Container() {
    init {
        name = "copyrightBar"
    }
}
