/*
 * Wraps a content display object in a container that keeps a 3D world position (worldX, worldY,
 * worldZ) and turns it into screen position and scale through an optional Projector. The world
 * setters write screen x and y through super; a worldZ change can also re-sort the dob among its
 * siblings and always recomputes scale. A Ticker drives the current Script through tick. runScript
 * replaces the running script at once, while runScriptSmooth can park the new one in nextScript,
 * which starts at a control point or when the current script finishes without being cancelled.
 * Public scale values are stored as base factors, and updateDobScale multiplies them by the depth
 * scale and a mirror sign.
 */
package app.display.scripted

import rs.lib.Projector
import rs.lib.event.EventSignal
import rs.lib.mp.Logger
import rs.lib.mp.device.Device
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.time.Ticker
import rs.lib.script.Script

open class ScriptedDob(content: DisplayObject?) : DisplayObjectContainer() {
    @JvmField
    var content: DisplayObject

    /**
     * Content is rejected when null, so it is never null afterwards, but it only becomes a child
     * in doAdded.
     */
    init {
        if (content == null) {
            throw RuntimeException("dob is null")
        }
        this.content = content
    }

    @JvmField
    var autodispose: Boolean = false
    var ax: Float = 0f
    /**
     * Unchanged values are ignored; a change recomputes the mirrored scale before onFlipX fires
     * with a null event.
     */
    var isFlipX: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            updateDobScale()
            onFlipX.dispatch(null)
        }
    var height: Float = 0f
    var isIdle: Boolean = false

    // when enabled, a change of worldZ re-sorts the dob among its siblings
    private var isZOrderUpdateEnabled: Boolean = false

    /**
     * Enabling does not re-sort at once; it takes effect on the next worldZ change or doAdded.
     */
    fun setZOrderUpdateEnabled(value: Boolean) {
        if (isZOrderUpdateEnabled == value) return
        isZOrderUpdateEnabled = value
    }

    /**
     * While this is non-null, the worldX and worldY setters stop moving the dob on screen, but
     * worldZ still reprojects both axes.
     */
    private var locationTransform: LocationTransform? = null

    /**
     * Pending script; handleControlPoint or onScriptFinish starts it, and runScriptImpl cancels it
     * when another script arrives.
     */
    private var nextScript: Script? = null

    var projector: Projector? = null

    @JvmField
    var script: Script? = null

    var targetVx: Float = 0f

    /**
     * The setter moves the tick listener from the old ticker to the new one; null only detaches.
     */
    var ticker: Ticker? = null
        set(value) {
            if (field == value) return
            field?.onTick?.remove(onTickerTick)
            field = value
            if (value == null) return
            value.onTick.add(onTickerTick)
        }

    @JvmField
    var vx: Float = 0f

    @JvmField
    var vy: Float = 0f

    @JvmField
    var vz: Float = 0f

    var width: Float = 0f

    /**
     * in 3D world
     */
    var worldX: Float = 0.0f
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // While a location transform is set, it places the dob, so worldX does not move it.
            if (locationTransform != null) return
            val projector = projector
            if (projector != null) {
                super.x = projector.projectX(field, worldZ)
            } else {
                super.x = field
            }
        }

    /**
     * in 3D world
     */
    var worldY: Float = 0f
        set(value) {
            if (field == value) {
                return
            }
            field = value

            if (locationTransform != null) return
            val projector = projector
            if (projector != null) {
                super.y = projector.projectY(field, worldZ)
            } else {
                super.y = field
            }
        }

    /**
     * in 3D world
     */
    var worldZ: Float = 0f
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // With a projector both axes are reprojected at the new depth; without one, x and y
            // are left as they are. Scale is always refreshed because zScale depends on worldZ.
            val projector = projector
            if (projector != null) {
                super.x = projector.projectX(worldX, field)
                super.y = projector.projectY(worldY, field)
            }
            if (isZOrderUpdateEnabled) {
                updateZOrder()
            }
            updateDobScale()
        }

    /**
     * Measures the content and sets a hit rect of at least the given size;
     * -1 stands for 30 scaled by the device dpi.
     */
    @JvmOverloads fun autoSizeAndHitArea(minWidth: Int = -1, minHeight: Int = -1) {
        // For example, a dpiScale of 2 gives a default limit of 60.
        val limitWidth = if (minWidth == -1) (Device.dpiScale() * 30).toInt() else minWidth
        val limitHeight = if (minHeight == -1) (Device.dpiScale() * 30).toInt() else minHeight

        val sourceRectangle = Point()
        DisplayUtil.measure(content, sourceRectangle)
        // Width and height use scale, which returns the base horizontal factor for both axes, not
        // the depth-scaled one.
        width = sourceRectangle.x * scale
        height = sourceRectangle.y * scale
        // Limits are divided by scale because the hit rect is in local units: measured 20, limit
        // 60, scale 2 gives 30 local units, centered on the origin.
        sourceRectangle.x = sourceRectangle.x.coerceAtLeast(limitWidth / scale)
        sourceRectangle.y = sourceRectangle.y.coerceAtLeast(limitHeight / scale)
        setHitRect(Rectangle(-sourceRectangle.x / 2, -sourceRectangle.y / 2, sourceRectangle
                .x, sourceRectangle.y))
    }

    fun controlPoint() {
        handleControlPoint()
    }

    /**
     * Content is attached here and removed in doRemoved; the depth-signal subscription is also
     * paired with doRemoved so y follows projector depth changes.
     */
    override  fun doAdded() {
        addChild(content)
        if (isZOrderUpdateEnabled) {
            updateZOrder()
        }
        super.doAdded()
        projector?.let {
            it.depthSignal?.add(onYProjectionChange)
        }
    }

    /**
     * Clearing the ticker through its setter removes the tick listener. The pending script is
     * dropped without cancel, and a running current script is cancelled before onDisposed fires.
     */
    override fun doDispose() {
        if (ticker != null) {
            ticker = null
        }
        if (nextScript != null) {
            nextScript = null
        }
        if (script != null) {
            val script = script!!
            if (script.isRunning()) {
                script.cancel()
            }
            this.script = null
        }
        onDisposed.dispatch(DisposedEvent("disposed", this))
    }

    override fun doRemoved() {
        if (content.parent != null) {
            removeChild(content)
        }
        projector?.depthSignal?.remove(onYProjectionChange)
        super.doRemoved()
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        if (autodispose) {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    /**
     * The cast throws ClassCastException when content is not a DisplayObjectContainer.
     */
    fun getContainer(): DisplayObjectContainer {
        return content as DisplayObjectContainer
    }

    open var direction: Int = 2
        set(value) {
            if (field == value) return
            field = value
            updateDobScale()
        }

    /**
     * 1 for directions 2 and 3, -1 otherwise
     */
    val directionSign: Int
        get() {
            return if (direction == 2 || direction == 3) 1 else -1
        }

    /**
     * Effective horizontal scale including depth factor and mirror sign, so it is negative when
     * mirrored.
     */
    val dobScale: Float
        get() = super.scaleX

    /**
     * The getter returns the effective value but the setter stores the base factor: setting 2 with
     * zScale 0.5 while mirrored reads back -1.
     */
    override var scaleX: Float
        get() = super.scaleX
        set(value) {
            _scaleX = value
            updateDobScale()
        }

    override var scaleY: Float
        get() = super.scaleY
        set(value) {
            _scaleY = value
            updateDobScale()
        }

    var mcDirection: Int = 2
        set(value) {
            if (field == value) return
            field = value
            updateDobScale()
        }

    private var _scaleX = 1.0f
    private var _scaleY = 1.0f

    @JvmField
    var onControlPoint: EventSignal<Event> = EventSignal<Event>()

    @JvmField
    var onFlipX: EventSignal<Event> = EventSignal<Event>()

    @JvmField
    var onDisposed: EventSignal<DisposedEvent> = EventSignal()

    /**
     * Unlike scaleX, the getter returns the stored base factor; the setter sets both axes.
     */
    override var scale: Float
        get() = _scaleX
        set(value) {
            _scaleX = value
            _scaleY = value
            updateDobScale()
        }

    fun getScreenX(): Float {
        return super.x
    }

    fun getScreenY(): Float {
        return super.y
    }

    /**
     * 1 when no projector is set.
     */
    val zScale: Float
        get() {
            return projector?.scaleAtZ(worldZ) ?: 1f
        }


    /**
     * Only y is reprojected on a depth change. checkNotNull throws if the projector was cleared
     * while still subscribed.
     */
    private val onYProjectionChange = object: EventListener<Any> {
        override fun onEvent(e: Any?) {
            val projector = checkNotNull(projector)
            super@ScriptedDob.y = projector.projectY(worldY, worldZ)
        }
    }

    /**
     * Ticks after disposal are ignored; otherwise the ticker's delta is passed to tick.
     */
    private val onTickerTick =  object: EventListener<Event> {
        public override fun onEvent(e: Event?) {
            if (isDisposed) {
                return
            }
            tick(checkNotNull(ticker).delta)
        }
    }

    private var isPlay = true

    /**
     * The listener unsubscribes itself and ignores scripts that are no longer current. The pending
     * script is chained only after a finish that was not a cancel, so a cancelled script leaves
     * nextScript waiting.
     */
    private val onScriptFinish: EventListener<Event> = object: EventListener<Event> {
        public override fun onEvent(e: Event?) {
            val event = e as Script.ScriptEvent
            val finishedScript = event.script
            finishedScript.onFinishSignal.remove(this)
            if (script !== finishedScript) return
            script = null
            if (finishedScript.isCancelled) return
            val dob = this@ScriptedDob
            val nextScript = nextScript
            if (nextScript != null) {
                dob.nextScript = null
                dob.startScript(nextScript)
            }
        }
    }

    /**
     * onControlPoint always fires first. A pending script then replaces the current one only if it
     * is running and script is null after cancel, which happens when the cancel reaches
     * onScriptFinish; a current script that is not running keeps the pending one waiting.
     */
    private fun handleControlPoint() {
        onControlPoint.dispatch(null)
        val nextScript = nextScript
        if (nextScript == null) return
        if (this.script != null) {
            val script = script!!
            if (!script.isRunning()) return
            script.cancel()
            if (this.script != null) return
        }
        this.nextScript = null
        startScript(nextScript)
        return
    }

    private fun runScriptImpl(s: Script, smooth: Boolean) {
        // No-op when s is already pending, or already current with nothing pending.
        if ((nextScript === s) || ((nextScript == null) && (script === s))) {
            return
        }
        val pendingScript = nextScript
        if (pendingScript != null) {
            nextScript = null
            pendingScript.cancel()
        }
        val curScript = script
        // Smooth calls on a non-idle dob with a running script queue s; otherwise the running
        // script is cancelled and s starts now.
        if ((curScript != null && curScript.isRunning())) {
            if (smooth && !this@ScriptedDob.isIdle) {
                nextScript = s
            } else {
                // Script is cleared before cancel, so onScriptFinish sees a stale script and
                // chains nothing.
                script = null
                curScript.cancel()
                startScript(s)
            }
        } else {
            startScript(s)
        }
    }

    private fun startScript(script: Script) {
        val curScript = this.script
        curScript?.let {
            // The old script's finish listener is removed before cancelling, so its finish cannot
            // start the pending script.
            it.onFinishSignal.remove(onScriptFinish)
            this@ScriptedDob.script = null
            it.cancel()
        }
        this.script = script
        script.onFinishSignal.add(onScriptFinish)
        // A new script inherits the dob's current play state before it starts.
        script.setPlay(isPlay())
        script.start()
    }

    private fun updateDobScale() {
        // direction mirrors only when it differs from mcDirection and is 1 or 2; isFlipX then
        // toggles that. For example, direction 1, mcDirection 2 and isFlipX true cancel out, so
        // scaleX stays positive.
        var directionFlip = (direction != mcDirection) && ((direction == 1) || (direction == 2))
        val isFlipX = isFlipX

        // mirror when exactly one of flipX and the direction flip applies
        if ((isFlipX && !directionFlip) || (!isFlipX && directionFlip)) {
            directionFlip = true
        } else {
            directionFlip = false
        }

        var zDifFactor = 1f
        val projector = projector
        if (projector != null) zDifFactor = projector.scaleAtZ(worldZ)
        // Effective scale is base times zScale, with the sign applied only horizontally.
        super.scaleX = (_scaleX * zDifFactor) * (if (directionFlip) -1 else 1)
        super.scaleY = _scaleY * zDifFactor
    }

    open fun isPlay(): Boolean {
        return isPlay
    }

    /**
     * Reapplies depth order and scale after a depth-related change without assigning worldZ.
     */
    fun reflectZ() {
        updateZOrder()
        updateDobScale()
    }

    fun runScript(s: Script) {
        runScriptImpl(s, false)
    }

    fun runScriptSmooth(s: Script) {
        runScriptImpl(s, true)
    }

    /**
     * Sets screen x without touching worldX, so the next world setter overwrites it.
     */
    fun setDobX(value: Float) {
        super.x = value
    }

    fun setDobY(value: Float) {
        super.y = value
    }

    protected open fun doPlayChange(value: Boolean) {
        // do nothing
    }

    fun setLocationTransform(value: LocationTransform) {
        locationTransform = value
    }

    /**
     * The current script follows the new state, but the doPlayChange hook is skipped while
     * addingToStage is set.
     */
    open fun setPlay(value: Boolean) {
        if (isPlay == value) {
            return
        }
        isPlay = value
        script?.setPlay(value)
        if (!addingToStage) {
            doPlayChange(value)
        }
    }

    /**
     * Converts through the projector at the current worldZ; the worldX setter then projects back
     * unless a location transform is set.
     */
    fun setScreenX(value: Float) {
        projector?.let {
            worldX = it.screenToWorldX(value, worldZ)
        } ?: run {
            worldX = value
        }
    }

    fun setScreenY(value: Float) {
        projector?.let {
            worldY = it.screenToWorldY(value, worldZ)
        } ?: run {
            worldY = value
        }
    }

    /**
     * t is the ticker's delta; without a script nothing happens.
     */
    open fun tick(t: Long) {
        script?.tick(t)
    }

    /**
     * update dob`s parent`s container child index depending on dob`s depth
     */
    fun updateZOrder() {
        // Children are kept in descending depth order: invisible siblings and non-ScriptedDob
        // siblings whose pseudoZ is NaN are skipped. Each walk stops at the first sibling that
        // does not belong past the dob. For example, siblings with z 5 and 3 followed by the dob
        // at z 4 give target index 1, so the order becomes 5, 4, 3.
        parent?.let { parent ->
            val i = parent.children.indexOf(this@ScriptedDob)
            if (i == -1) {
                Logger.error("child is not inside parent")
            }
            var targetIndex = i

            // walk towards the start while the visible siblings have a smaller z
            run upwards@ {
                var parIn = i
                while (parIn != 0) {
                    --parIn
                    val nChild = parent.getChildAt(parIn)
                    if (!nChild.isVisible) {
                        continue
                    }
                    val nDepth = if (nChild is ScriptedDob) {
                        nChild.worldZ
                    } else {
                        if (nChild.pseudoZ.isNaN()) {
                            continue
                        }
                        nChild.pseudoZ
                    }
                    if (!(worldZ > nDepth)) {
                        break
                    }
                    targetIndex = parIn
                }
            }

            // walk towards the end while the visible siblings have a greater z
            run downwards@ {
                val parL = parent.children.size
                var parIn = i
                while (parIn != parL - 1) {
                    ++parIn
                    val nChild = parent.getChildAt(parIn)
                    if (!nChild.isVisible) {
                        continue
                    }
                    val nDepth = if (nChild is ScriptedDob) {
                        nChild.worldZ
                    } else {
                        if (nChild.pseudoZ.isNaN()) {
                            continue
                        }
                        nChild.pseudoZ
                    }
                    if (!(worldZ < nDepth)) {
                        break
                    }
                    targetIndex = parIn
                }
            }

            if (i == targetIndex) {
                return
            }
            // The dob is reinserted at the computed index only when that index differs from its
            // current one.
            parent.addChildAt(this@ScriptedDob, targetIndex)
        }
    }

    companion object {
        @JvmStatic
        fun getDobZ(dob: DisplayObject): Float {
            // Uses the same depth rule as updateZOrder: worldZ for ScriptedDob, pseudoZ otherwise.
            return (dob as? ScriptedDob)?.worldZ ?: dob.pseudoZ
        }
    }
}
