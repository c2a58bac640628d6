package yo.lib.gl.stage

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.renderer.PixiRenderer

/**
 * Touches on the landscape host's GL view, handed to the GL thread: two touches within the
 * double-tap time and slop make onDoubleTouch fire.
 */
class LandscapeHostTouchController(private val host: LandscapeHost) {
    val onDoubleTouch = Signal<Event>()
    private var glView: View? = null
    private var lastDownTime = -1L
    private var lastDownX = 0f
    private var lastDownY = 0f

    fun start() {
        val renderer = checkNotNull(host.stage).renderer as PixiRenderer
        val view = renderer.glSurfaceView
        glView = view
        view.setOnTouchListener { _, e ->
            val copy = MotionEvent.obtain(e)
            view.queueEvent {
                onTouch(copy)
                copy.recycle()
            }
            true
        }
    }

    fun onTouch(e: MotionEvent) {
        if (e.actionMasked != MotionEvent.ACTION_DOWN) return
        val slop = ViewConfiguration.get(checkNotNull(glView).context).scaledDoubleTapSlop
        val dx = e.x - lastDownX
        val dy = e.y - lastDownY
        if (lastDownTime >= 0 && e.eventTime - lastDownTime <= ViewConfiguration.getDoubleTapTimeout() &&
            dx * dx + dy * dy <= slop * slop
        ) {
            lastDownTime = -1L
            onDoubleTouch.dispatch(Event("doubleTouch"))
            return
        }
        lastDownTime = e.eventTime
        lastDownX = e.x
        lastDownY = e.y
    }

    fun dispose() {
        glView?.setOnTouchListener(null)
        glView = null
    }
}
