package yo.lib.gl.stage.landscape

import rs.lib.mp.pixi.DisplayObject

/**
 * The top of a landscape's part tree: its container is the landscape itself, and its view is the
 * landscape's view.
 */
class LandscapeRootPart(landscape: MpLandscape) : LandscapePart(landscape, null) {
    init {
        customContainer = landscape
    }

    override val view: LandscapeView
        get() = landscape.view

    override val hasCustomContainer: Boolean
        get() = true

    override fun buildDobForKey(key: String?): DisplayObject? = null
}
