package yo.lib.gl.stage.sky

import rs.lib.gl.Quad
import rs.lib.mp.event.DeltaEvent

/**
 * A sky part drawn as one solid shape: [place] sets it within the box, [shown] tells when the sky
 * model allows it.
 */
abstract class QuadBox(sky: Sky, name: String, color: Int) : SkyPartBox(sky) {
    @JvmField
    val quad = Quad()

    init {
        this.name = name
        quad.setColor(color)
        addChild(quad)
    }

    protected abstract fun place(quad: Quad)

    protected open fun shown(): Boolean = true

    override fun doContentVisible(isVisible: Boolean) {
        if (isVisible) invalidate()
    }

    override fun doSkyChange(e: DeltaEvent) {
        invalidate()
    }

    override fun doValidate() {
        quad.isVisible = shown()
        place(quad)
    }
}
