package rs.lib.mp.pixi

import java.util.Collections
import rs.lib.gl.GlContext
import rs.lib.mp.event.Signal
import rs.lib.mp.thread.ThreadController

/**
 * Draws a stage. Work for the render thread goes through [enqueue] and runs before the next frame.
 */
abstract class Renderer(val name: String) {
    abstract val stage: Stage
    abstract val textures: Textures
    abstract val isContinuous: Boolean

    private var _context: GlContext? = null
    private var _ownsContext = false
    private var _disposed = false
    private var _maxTextureUnits = 0
    private var _maxTextureSize = 0
    private val preFrame: MutableList<() -> Unit> = Collections.synchronizedList(ArrayList())
    private val postFrame: MutableList<() -> Unit> = Collections.synchronizedList(ArrayList())
    private val flushed = Signal<Any>()

    private val threadController = ThreadController.current()

    /** The controller of the thread the renderer was made on. */
    fun getThreadController(): ThreadController = threadController

    fun glContext(): GlContext = checkNotNull(_context) { "no GL context" }

    fun hasContext(): Boolean = _context != null

    /** True while it has a GL context and is not disposed. */
    fun isReady(): Boolean = _context != null && !_disposed

    fun setContext(context: GlContext) {
        _context = context
    }

    fun setOwnsContext(value: Boolean) {
        _ownsContext = value
    }

    fun setDisposed(value: Boolean) {
        _disposed = value
    }

    fun setMaxTextureUnits(value: Int) {
        _maxTextureUnits = value
    }

    fun setMaxTextureSize(value: Int) {
        _maxTextureSize = value
    }

    fun preFrameQueue(): MutableList<() -> Unit> = preFrame

    fun postFrameQueue(): MutableList<() -> Unit> = postFrame

    fun flushedSignal(): Signal<Any> = flushed

    /** The same as [enqueue]. */
    fun post(task: () -> Unit) = enqueue(task)

    /** Runs [task] on the render thread before the next frame. */
    fun enqueue(task: () -> Unit) {
        preFrame.add(task)
    }
}
