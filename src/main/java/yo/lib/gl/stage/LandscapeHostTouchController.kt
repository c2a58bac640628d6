/*
 * Each touch on the GL view is copied and queued onto the GL thread, so all handling and all of
 * this object's state stay on that thread. There the touch's view pixels are scaled to stage
 * units. The down picks a target by hit test, and that target gets every move and the up.
 * Consecutive downs are also paired to detect a double touch.
 */
package yo.lib.gl.stage

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.renderer.PixiRenderer

/**
 * Touches on the landscape host's GL view, handed to the GL thread: two touches within the
 * double-tap time and slop make onDoubleTouch fire. The primary pointer's touch goes, at its stage
 * point, to what the stage's hit test gives at its down; an up without a move past the touch slop
 * is a tap.
 */
class LandscapeHostTouchController(private val host: LandscapeHost) {
    val onDoubleTouch = Signal<Event>()
    private var glView: View? = null
    private var lastDownTime = -1L
    private var lastDownX = 0f
    private var lastDownY = 0f
    private var target: DisplayObject? = null
    private var downX = 0f
    private var downY = 0f
    private var moved = false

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
        val view = checkNotNull(glView)
        val stage = checkNotNull(host.stage)
        // Example: a view 1080 wide over a stage 540 wide maps x = 200 to 100.
        val p = Point(e.x * stage.width / view.width, e.y * stage.height / view.height)
        // Any other action, such as a second pointer going down, is dropped before any state
        // changes.
        val type = when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> PointerEvent.DOWN
            MotionEvent.ACTION_MOVE -> PointerEvent.MOVE
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> PointerEvent.UP
            else -> return
        }
        if (type == PointerEvent.DOWN) {
            target = stage.hitTest(p)
            downX = e.x
            downY = e.y
            moved = false
        }
        val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
        // Once the pointer strays past the slop from its down point, in view pixels, the gesture
        // stays moved until the next down.
        moved = moved || Math.hypot((e.x - downX).toDouble(), (e.y - downY).toDouble()) > touchSlop
        val isTap = e.actionMasked == MotionEvent.ACTION_UP && !moved
        target?.motion(PointerEvent(0, p.x, p.y, type, isTap))
        // Clearing it on up or cancel makes the next down choose a fresh target.
        if (type == PointerEvent.UP) target = null
        if (type != PointerEvent.DOWN) return
        val slop = ViewConfiguration.get(view.context).scaledDoubleTapSlop
        val dx = e.x - lastDownX
        val dy = e.y - lastDownY
        // With a slop of 100, a second down 60 and 70 pixels away gives 3600 + 4900 = 8500, which
        // is within 10000, so it counts.
        if (lastDownTime >= 0 && e.eventTime - lastDownTime <= ViewConfiguration.getDoubleTapTimeout() &&
            dx * dx + dy * dy <= slop * slop
        ) {
            // Resetting the time stops a third quick down from pairing with the second.
            lastDownTime = -1L
            onDoubleTouch.dispatch(Event("doubleTouch"))
            return
        }
        lastDownTime = e.eventTime
        lastDownX = e.x
        lastDownY = e.y
    }

    /**
     * Unhooks the listener, so touches stop arriving.
     */
    fun dispose() {
        glView?.setOnTouchListener(null)
        glView = null
        target = null
    }
}
