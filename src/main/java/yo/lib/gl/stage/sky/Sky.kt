/*
 * Base sky box that owns a SkyModel and passes its change events to subclasses through
 * doSkyModelChange. The model is created with autoUpdate off. The listener is on the model's
 * change signal only while content is visible, and disposing the box also disposes the model.
 */
package yo.lib.gl.stage.sky

import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.sky.model.SkyModel

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.ui.layout.Box

open class Sky(val context: LandscapeContext) : Box() {
    private val onSkyModelChange = EventListener<DeltaEvent> { doSkyModelChange(it as DeltaEvent) }

    var model: SkyModel = SkyModel(this.context).apply {
        autoUpdate = false
    }
        protected set

    private var isContentVisible = false

    override fun doDispose() {
        super.doDispose()
        this.model.dispose()
    }

    protected open fun doSkyModelChange(e: DeltaEvent) {
    }

    override fun isContentVisible() = this.isContentVisible

    /**
     * Gives every Box child the sky's full bounds at the origin; children of other types keep
     * their own bounds.
     */
    protected fun layoutExpandChildren() {
        for (child in this.children) {
            if (child !is Box) {
                continue
            }
            child.setBounds(0f, 0f, width, height)
        }
    }

    override fun setContentVisible(contentVisible: Boolean) {
        if (this.isContentVisible == contentVisible) {
            return
        }
        // The field is set before the superclass call, so isContentVisible already reports the new
        // value during that call. A repeated value returns early, so the listener is never added
        // twice.
        this.isContentVisible = contentVisible
        super.setContentVisible(contentVisible)
        if (contentVisible) {
            this.model.changeSignal.add(this.onSkyModelChange)
        } else {
            this.model.changeSignal.remove(this.onSkyModelChange)
        }
    }
}
