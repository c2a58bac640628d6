package yo.lib.gl.stage.sky

import rs.lib.gl.Quad
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.pixi.Point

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

    /** Puts [quad], [size] across, centred on [point] as the sky model gives it (in the sky's parent). */
    protected fun placeAt(quad: Quad, point: Point, size: Float) {
        val model = skyModel
        quad.setSize(size, size)
        quad.x = (point.x - model.x) / model.scale - size / 2
        quad.y = (point.y - model.y) / model.scale - size / 2
    }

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
