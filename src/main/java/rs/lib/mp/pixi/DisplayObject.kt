package rs.lib.mp.pixi

import rs.lib.mp.event.Signal
import rs.lib.mp.thread.ThreadController

/**
 * A node of the display tree: a 2D transform (x, y, scale, rotation), alpha, visibility and a name,
 * kept in a parent container and attached to a stage. GL objects draw themselves in [doRender].
 */
open class DisplayObject {
    var name: String? = null

    var x: Float = 0f
    var y: Float = 0f
    open var scaleX: Float = 1f
    open var scaleY: Float = 1f

    /** Sets both scales; reads the x scale. */
    open var scale: Float
        get() = scaleX
        set(value) {
            scaleX = value
            scaleY = value
        }

    /** In radians. */
    var rotation: Float = 0f
    var alpha: Float = 1f
    var isVisible: Boolean = true
        set(value) {
            if (field == value) return
            field = value
            doVisibleChange()
        }
    var isInteractive: Boolean = false

    /** Depth used to order siblings; NaN when not set. */
    var pseudoZ: Float = Float.NaN

    /** Distance from the viewer in meters; NaN when not set. */
    var distance: Float = Float.NaN

    /** Point of this object, in its own space, that [x], [y] place and it turns and scales around. */
    var pivotX: Float = 0f
    var pivotY: Float = 0f

    /** The thread this object was made on, where its tree is worked on. */
    val threadController: ThreadController = ThreadController.current()

    var parent: DisplayObjectContainer? = null
        internal set

    var stage: Stage? = null
        internal set

    var isDisposed: Boolean = false
        private set

    /** True while the stage-added hooks of this object run. */
    protected var addingToStage: Boolean = false
        private set

    private var hitRect: Rectangle? = null

    /** 4x5 colour matrix (rows r, g, b, a; the fifth column is the offset), null when none. */
    var colorTransform: FloatArray? = null
        private set
    private var colorTransformApplied = false

    /** Affine transform to stage space: a, b, c, d, tx, ty. */
    @JvmField
    val worldTransform = floatArrayOf(1f, 0f, 0f, 1f, 0f, 0f)
    var worldAlpha: Float = 1f
        private set

    init {
        if (this is Stage) stage = this
    }

    /** Visible itself and through every ancestor. */
    val isWorldVisible: Boolean
        get() {
            var d: DisplayObject? = this
            while (d != null) {
                if (!d.isVisible) return false
                d = d.parent
            }
            return true
        }

    fun setHitRect(rect: Rectangle?) {
        hitRect = rect
    }

    fun getHitRect(): Rectangle? = hitRect

    /** The pointer events handed to this object by [motion]. */
    val onMotion = Signal<PointerEvent>()

    /**
     * Hands a pointer event to the object. The stage's [hitTest] picks only interactive objects; the
     * later events of a touch go to the object its down picked.
     */
    fun motion(e: PointerEvent) {
        if (!isDisposed) doMotion(e)
    }

    protected open fun doMotion(e: PointerEvent) {
        onMotion.dispatch(e)
    }

    /** This object, when it is visible and interactive and its hit rect holds the stage point [p]. */
    open fun hitTest(p: Point): DisplayObject? {
        val r = hitRect
        if (!isVisible || !isInteractive || r == null) return null
        val l = globalToLocal(p)
        return if (l.x >= r.x && l.x <= r.right && l.y >= r.y && l.y <= r.bottom) this else null
    }

    /** The colour matrix to edit, identity when it was not set; call [applyColorTransform] after editing. */
    fun requestColorTransform(): FloatArray {
        var ct = colorTransform
        if (ct == null) {
            ct = FloatArray(20)
            ct[0] = 1f; ct[6] = 1f; ct[12] = 1f; ct[18] = 1f
            colorTransform = ct
        }
        return ct
    }

    fun applyColorTransform() {
        colorTransformApplied = colorTransform != null
    }

    /** The applied colour matrix, or null when colours are drawn as they are. */
    fun getAppliedColorTransform(): FloatArray? = if (colorTransformApplied) colorTransform else null

    open fun updateTransform() {
        val p = parent
        val sin = Math.sin(rotation.toDouble()).toFloat()
        val cos = Math.cos(rotation.toDouble()).toFloat()
        val a = cos * scaleX
        val b = sin * scaleX
        val c = -sin * scaleY
        val d = cos * scaleY
        val w = worldTransform
        val x = x - (a * pivotX + c * pivotY)
        val y = y - (b * pivotX + d * pivotY)
        if (p == null) {
            w[0] = a; w[1] = b; w[2] = c; w[3] = d; w[4] = x; w[5] = y
            worldAlpha = alpha
            return
        }
        val pw = p.worldTransform
        w[0] = pw[0] * a + pw[2] * b
        w[1] = pw[1] * a + pw[3] * b
        w[2] = pw[0] * c + pw[2] * d
        w[3] = pw[1] * c + pw[3] * d
        w[4] = pw[0] * x + pw[2] * y + pw[4]
        w[5] = pw[1] * x + pw[3] * y + pw[5]
        worldAlpha = p.worldAlpha * alpha
    }

    /** The point [p] of this object's space in the stage's space, written to [out]. */
    @JvmOverloads
    fun localToGlobal(p: Point, out: Point = Point()): Point {
        var px = p.x
        var py = p.y
        var d: DisplayObject? = this
        while (d != null) {
            val sin = Math.sin(d.rotation.toDouble()).toFloat()
            val cos = Math.cos(d.rotation.toDouble()).toFloat()
            val sx = px * d.scaleX
            val sy = py * d.scaleY
            px = cos * sx - sin * sy + d.x
            py = sin * sx + cos * sy + d.y
            d = d.parent
        }
        out.set(px, py)
        return out
    }

    /** The point [p] of the stage's space in this object's space, written to [out]. */
    @JvmOverloads
    fun globalToLocal(p: Point, out: Point = Point()): Point {
        val chain = ArrayList<DisplayObject>()
        var d: DisplayObject? = this
        while (d != null) {
            chain.add(d)
            d = d.parent
        }
        var px = p.x
        var py = p.y
        for (o in chain.asReversed()) {
            val sin = Math.sin(-o.rotation.toDouble()).toFloat()
            val cos = Math.cos(-o.rotation.toDouble()).toFloat()
            val tx = px - o.x
            val ty = py - o.y
            px = (cos * tx - sin * ty) / o.scaleX
            py = (sin * tx + cos * ty) / o.scaleY
        }
        out.set(px, py)
        return out
    }

    /** What the renderer hands to [doRender]: the world transform, unless a GL object needs another form. */
    open val renderTransform: FloatArray
        get() = worldTransform

    /** Draws this object (not its children) with the given world transform. */
    open fun doRender(transform: FloatArray) {
    }

    /** Size of what this object draws in its own space, before its transform; null when it draws nothing. */
    open fun contentSize(): Point? = null

    fun dispose() {
        if (isDisposed) return
        doDispose()
        isDisposed = true
    }

    protected open fun doDispose() {
    }

    protected open fun doVisibleChange() {
    }

    protected open fun doAdded() {
    }

    protected open fun doRemoved() {
    }

    protected open fun doStageAdded() {
    }

    protected open fun doStageRemoved() {
    }

    internal fun added() = doAdded()

    internal fun removed() = doRemoved()

    internal open fun attachStage(stage: Stage) {
        this.stage = stage
        addingToStage = true
        try {
            doStageAdded()
        } finally {
            addingToStage = false
        }
    }

    internal open fun detachStage() {
        doStageRemoved()
        stage = null
    }

    override fun toString(): String {
        val n = name
        return if (n == null) javaClass.simpleName else "${javaClass.simpleName}($n)"
    }
}
