/*
 * Base for the parts of a sky: each part gets the owning sky's model and landscape context, plus a
 * doSkyChange hook for model change events. As in Sky, the listener is on the model's change
 * signal only while content is visible.
 */
package yo.lib.gl.stage.sky

import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.sky.model.SkyModel

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.ui.layout.Box

open class SkyPartBox(@JvmField protected var sky: Sky) : Box() {
    private val onSkyModelChange = EventListener<DeltaEvent> { doSkyChange(it as DeltaEvent) }

    /**
     * Both properties read through sky on every access, so they follow whatever model the sky
     * currently holds.
     */
    val landscapeContext: LandscapeContext
        get() = skyModel.landscapeContext

    val skyModel: SkyModel
        get() = sky.model

    private var isContentVisible = false

    override fun isContentVisible() = super.isContentVisible()

    protected fun layoutExpandChildren() {
        for (child in this.children) {
            if (child !is Box) {
                continue
            }
            child.setBounds(0f, 0f, width, height)
        }
    }

    /**
     * A repeated value returns early, so the listener is added at most once per visible period.
     */
    override fun setContentVisible(isVisible: Boolean) {
        if (this.isContentVisible == isVisible) {
            return
        }
        super.setContentVisible(isVisible)
        this.isContentVisible = isVisible
        if (isVisible) {
            this.skyModel.changeSignal.add(this.onSkyModelChange)
        } else {
            this.skyModel.changeSignal.remove(this.onSkyModelChange)
        }
    }

    protected open fun doSkyChange(e: DeltaEvent) {
    }
}
