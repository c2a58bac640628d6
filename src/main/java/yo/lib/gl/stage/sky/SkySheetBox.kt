/*
 * The box listens to the model's change signal only while its content is visible, so a hidden
 * sheet does no recolouring; each change invalidates it, validation recolours the quad, and layout
 * keeps the quad at the box's size.
 */
package yo.lib.gl.stage.sky

import rs.lib.gl.Quad
import rs.lib.mp.color.ColorUtil
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.ui.layout.Box
import yo.lib.mp.gl.landscape.sky.model.SkyModel

/** The sky's background: one sheet of sky blue, lit by the context's light colour. */
class SkySheetBox(private val model: SkyModel) : Box() {
    private val quad = Quad()
    private val onModelChange = EventListener<DeltaEvent> { invalidate() }

    init {
        name = "sheet"
        addChild(quad)
    }

    override fun doContentVisible(value: Boolean) {
        if (value) {
            model.changeSignal.add(onModelChange)
            invalidate()
        } else {
            model.changeSignal.remove(onModelChange)
        }
    }

    override fun doLayout() {
        quad.setSize(width, height)
    }

    override fun doValidate() {
        // The colour is worked out afresh on every validation from the current light.
        quad.setColor(ColorUtil.multiply(SKY_BLUE, model.landscapeContext.light.color))
    }

    companion object {
        const val SKY_BLUE = 0x5a9ae0
    }
}
