package yo.lib.gl.stage.landscape.parts

import app.horses.GroundTypes
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Rectangle
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

/**
 * An object of the landscape art at [distance] metres. Its "snow" child shows while the ground is
 * snowy and [snowInWinter] is set, or always with [snowAlways].
 */
open class StaticObjectPart(path: String?, distance: Float) : LandscapePart(path) {
    @JvmField
    var snowInWinter = false
    @JvmField
    var snowAlways = false
    /** Whether the object takes taps within [hitRect] (around its origin); they are told on [onTap]. */
    var interactive = false
    var hitRect: Rectangle? = null
    val onTap = Signal<Event>()
    private val motionListener: (PointerEvent) -> Unit = { if (it.isTap) onTap.dispatch(Event("tap")) }

    init {
        this.distance = distance
    }

    override fun doAttach() {
        dob?.isInteractive = interactive
        dob?.setHitRect(hitRect)
        dob?.onMotion?.add(motionListener)
        updateSnow()
    }

    override fun doDetach() {
        dob?.onMotion?.remove(motionListener)
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (isAttached && delta.seasonChanged) updateSnow()
    }

    protected open fun updateSnow() {
        val snow = (dob as? DisplayObjectContainer)?.getChildByNameOrNull(SNOW) ?: return
        snow.isVisible = snowAlways || snowInWinter && GroundTypes.getGroundType(context) == SNOW
    }

    companion object {
        const val SNOW = "snow"
    }
}
