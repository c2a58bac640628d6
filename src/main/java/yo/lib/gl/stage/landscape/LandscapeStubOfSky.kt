package yo.lib.gl.stage.landscape

import rs.lib.gl.Quad

/**
 * A plain patch in the sky's colour that stands in for the landscape while its picture fades in;
 * disposing it takes it off the display tree.
 */
class LandscapeStubOfSky(view: LandscapeView) : Quad() {
    init {
        name = "landscapeStubOfSky"
        color = view.skyModel.backgroundColor
    }

    override fun doDispose() {
        parent?.removeChild(this)
        super.doDispose()
    }
}
