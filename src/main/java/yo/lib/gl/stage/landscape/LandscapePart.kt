/*
 * Binds a tree of landscape parts to display objects: each part finds its display object by path
 * in the parent's container, or creates one when it is missing, and moves through init, start,
 * attach, opened, detach and dispose. Parent calls fan out to children, and add() brings a newly
 * added child up to whatever stage the parent has reached. Subclasses plug in through the
 * protected do* hooks, which run at fixed points in those sequences. Parallax uses an effective
 * distance: the part's own parallaxDistance or the nearest ancestor's non-NaN one, cached until
 * reset. doReflectParallax offsets the display object from its recorded initial location by the
 * view's projected shift. init() must run before parts rely on context or an inherited landscape,
 * because those are resolved there.
 */
package yo.lib.gl.stage.landscape

import rs.lib.mp.sound.SoundManager
import rs.lib.gl.ScreenTextureObject
import java.util.ArrayList
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import shared.lib.gl.stage.base.YoStage
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Log
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Layer
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Stage
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.math.FloatUtils
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.event.Signal
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

/**
 * Landscape part display object wrapper
 *
 * Takes care about attachment/detachments
 */
open class LandscapePart @JvmOverloads constructor(
    landscape: MpLandscape?,
    @JvmField protected var path: String?,
    private val anchor: String? = null
) {
    /**
     * Set by the constructor when a landscape is passed, otherwise copied from the parent in
     * init(); reading it before either happens throws UninitializedPropertyAccessException.
     */
    lateinit var landscape: Landscape

    /**
     * Assigned only in init() from landscape.context; the renderer and soundManager getters depend
     * on it.
     */
    lateinit var context: LandscapeContext
    /////////////////////
    // rendering-related fields
    /**
     * If true, the part content is rendered to the intermediate texture for transformations
     */
    var isRenderedToTexture: Boolean = false
    /**
     * Scale used for the screenTextureObject in case isRenderedToTexture = true.
     */
    var renderedTextureScale: Float = 1f
    /**
     * Created by the first attachDob() while isRenderedToTexture is true and never cleared by
     * detachDob(), so later attachments reuse the same object instead of inserting another one.
     */
    var screenTextureObject: ScreenTextureObject? = null
    /////////////////////

    /**
     * If true, a found dob which is not a container gets wrapped into a container. Default is false.
     */
    @JvmField
    var wantContainer: Boolean = false
    /**
     * If true then the part children are attached to own container (dob).
     * Default is true.
     */
    @JvmField
    protected var isAutoContentContainer = true
    /**
     * Custom container set via [container].
     */
    @JvmField
    protected var customContainer: DisplayObjectContainer? = null
    /**
     * Set by add() and cleared by remove() and dispose(). The view, container fallback,
     * hasCustomContainer and buildDobForKey members call checkNotNull on it, so on a part without
     * a parent they throw unless overridden.
     */
    @JvmField
    var parent: LandscapePart? = null
    /**
     * Every propagation (init, start, attach, layout, play, ticks, events) visits children in this
     * list order, and add(index, child) inserts by position here.
     */
    @JvmField
    var children = ArrayList<LandscapePart>()
    /**
     * An optional name.
     */
    @JvmField
    var name: String? = null

    // display object of the part, used as the container when no custom container is set
    @JvmField
    var dob: DisplayObject? = null
    // direct reference to created dob
    @JvmField
    protected var createdDob: DisplayObject? = null
    // initial position of dob
    private var initialLocation: Point? = null
    // height of dob in scaleY = 1
    private var initialHeight: Float = 0f
    // signal dispatched when the part is detached
    @JvmField
    var onDetach = Signal<Any?>()
    /**
     * True when the path lookup found nothing and the dob had to be created, or when the found
     * object is a non-Layer container with no children.
     */
    var isEmpty = false
        private set
    /**
     * Set at the start of attachShallow() and cleared first thing in detach(), so a reentrant
     * attach or detach from a hook returns early.
     */
    @JvmField
    var isAttached: Boolean = false
    @JvmField
    var isStarted: Boolean = false
    @JvmField
    var isDisposed: Boolean = false
    private var isInitialized = false
    /**
     * Set after opened() has finished; attachShallow() checks it so that a part attached after the
     * landscape was opened still calls opened() on its children.
     */
    protected var wasOpened: Boolean = false
    /**
     * Created in init() by doCreatePreloadTask() and nulled by its finish listener, so
     * requestCompositePreloadTask() only collects tasks that have not finished.
     */
    protected var preloadTask: Task? = null
    /**
     * Resolved from the parent on first access and cached; the lookup climbs parents until some
     * part overrides view, and a later reparenting keeps the first value.
     */
    open val view: LandscapeView by lazy { checkNotNull(parent).view }

    // Landscape part parallax data starts.
    // model distance, m
    private var dobParallaxDistance = Float.NaN
    /**
     * Cache flag for requestDobParallaxDistance(); deepResetDobParallaxDistance clears it when
     * this part's or an ancestor's parallaxDistance changes.
     */
    private var isDobParallaxDistanceValid = false
    /**
     * Model distance in meters; doAttachDob() converts it to the dob's pseudoZ by multiplying by
     * pixelsPerMeter. Changes within the FloatUtils.isEqual tolerance are ignored.
     */
    open var distance = Float.NaN
        set(value) {
            if (FloatUtils.isEqual(field, value)) return
            field = value
        }
    /**
     * The value is always stored, but it is converted to distance only while attached; attach()
     * repeats the conversion. For example, pseudoZ 500 with pixelsPerMeter 10 gives distance 50.
     */
    var pseudoZ = Float.NaN
        set(value) {
            field = value
            if (!isAttached) return
            val pixelsPerMeter = view.projector.pixelsPerMeter
            if (pixelsPerMeter.isNaN()) {
                throw IllegalStateException("LandscapePart.set-pseudoZ(), pixelsPerMeter is null, path=$path")
            }
            distance = field / pixelsPerMeter
        }

    /**
     * A real change invalidates the cached effective distance in this part and in every descendant
     * that inherits it.
     */
    open var parallaxDistance = Float.NaN
        set(value) {
            if (field == value) return
            field = value
            deepResetDobParallaxDistance(this)
        }

    // landscape part parallax data ends
    /**
     * Vector position X (needs to be multiplied with vectorScale)
     */
    @JvmField
    var vectorX = Float.NaN
    /**
     * Vector position Y (needs to be multiplied with vectorScale)
     */
    @JvmField
    var vectorY = Float.NaN
    private var isVisible = true
    /**
     * Showing a part attaches it only if the parent is attached. Hiding an attached part detaches
     * it and then hides its stage dob, so the object stays in the tree but does not render. Hiding
     * an unattached part only changes the flag.
     */
    var visible: Boolean
        get() = isVisible
        set(value) {
            if (isVisible == value) return
            isVisible = value
            if (value) {
                if (checkNotNull(parent).isAttached) attach()
            } else if (isAttached) {
                detach()
                hideStageDob()
            }
        }

    // if myYParallaxDistance is set then MY dob.y will be affected by other y Axis distance
    @JvmField
    protected var myYParallaxDistance = Float.NaN
    // if nearParallaxDistance is set then near model ground dob.scaleY will be equal to the rate
    // of current global y and a point on a parallax axis with distance nearParallaxDistance.
    private var nearParallaxDistance = Float.NaN

    /**
     * For parts that receive their landscape from the parent during init().
     */
    @JvmOverloads
    constructor(path: String? = null, anchor: String? = null) : this(null, path, anchor)

    /**
     * A non-null argument is cast to Landscape, which throws ClassCastException for another
     * MpLandscape type; with null, landscape stays uninitialized until init().
     */
    init {
        if (landscape != null) {
            this.landscape = landscape as Landscape
        }
    }

    /**
     * The hook runs on this part first, then the call recurses only into attached children;
     * wasOpened is set last.
     */
    fun opened() {
        doOpened()
        for (part in children) {
            if (part.isAttached) {
                part.opened()
            }
        }

        this.wasOpened = true
    }

    /**
     * Attaches this part to part's container (LandscapeView usually).
     * Normally used inside parts functionality, after part becomes visible usually.
     * Do not confuse with stage addChild.
     */
    open fun attach() {
        // Only this part's doStart runs here; children are started through their own attach()
        // calls.
        if (!isStarted) {
            startShallow()
        }
        if (isAttached) {
            Log.info("LandscapePart.attach(), second call")
            return
        }

        // The pseudoZ setter skips the conversion while detached, so distance is refreshed from it
        // before the dob is built.
        if (!pseudoZ.isNaN()) {
            distance = pseudoZ / view.projector.pixelsPerMeter
        }

        // The order is: build the dob and run doAttach, attach content, attach children into the
        // now-available container, run doAfterAttach, then layout.
        attachShallow()
        // When isAutoContentContainer is false, content and children are attached only through the
        // container setter.
        if (isAutoContentContainer) {
            doContentAttach()
            attachChildren()
        }

        doAfterAttach()

        layout()
    }

    private fun attachShallow() {
        if (isAttached) {
            Log.info("LandscapePart.attachShallow(), second call")
            return
        }
        isAttached = true
        attachDob()
        doAttach()
        // opened() is called on every child here regardless of its attachment state; inside
        // opened() only attached grandchildren are reached.
        for (part in children) {
            if (this.wasOpened) {
                part.opened()
            }
        }
    }

    /**
     * Attaches visible children which are not attached yet,
     * hides the stage dobs of invisible children.
     */
    protected fun attachChildren() {
        // The count is captured before the loop, so children appended during an attach are not
        // visited in this pass.
        val count = children.size
        for (i in 0 until count) {
            val child = children[i]
            if (child.visible) {
                if (!child.isAttached) {
                    child.attach()
                }
            } else {
                // Invisible children are not detached; only their stage dob is hidden.
                child.hideStageDob()
            }
        }
    }

    /**
     * Delegates up the parent chain; a part with no parent throws from checkNotNull unless it
     * overrides this.
     */
    open fun buildDobForKey(key: String?): DisplayObject? {
        return checkNotNull(parent).buildDobForKey(key)
    }

    /**
     * Removes part from container - backward with [attach].
     * Sets isAttached = false, propagates kill signal and removes container.
     */
    open fun detach() {
        if (!isAttached) {
            Log.info("LandscapePart.detach(), part is not attached")
            return
        }

        // The flag is cleared first and children are detached before onDetach listeners and
        // doDetach run, so child dobs are removed before this part's dob.
        this.isAttached = false
        detachChildren()
        onDetach.dispatch(null)

        doDetach()

        // dob stays null when attach found nothing to bind, for example with a null path.
        if (dob != null) {
            detachDob()
        }
    }

    /**
     * Detaches all attached children.
     */
    protected fun detachChildren() {
        // The loop runs over the snapshot, so it is unaffected if a child's detach changes the
        // children list.
        val count = children.size
        // Create a copy to avoid concurrent change issue.
        val copy = ArrayList<LandscapePart>(count)
        for (i in 0 until count) {
            copy.add(children[i])
        }
        for (i in 0 until count) {
            val child = copy[i]
            if (child.isAttached) {
                child.detach()
            }
        }
    }

    /**
     * The order is: detach, dispose all children, run the hook, unlink from the parent, then mark
     * disposed. isInitialized and isStarted stay true afterwards.
     */
    open fun dispose() {
        if (isAttached) {
            detach()
        }
        removeAll()
        doDispose()
        parent?.remove(this)
        parent = null
        isDisposed = true
    }

    fun add(child: LandscapePart) {
        add(-1, child)
    }

    /**
     * A child that already has a parent is first removed from it, which also detaches it. It is
     * then caught up to this part's state: init, start and attach, each only if this part has
     * reached that stage. Example: adding to an initialized, started, attached part runs
     * child.init(), child.start(), then attach() if start() did not already attach it.
     */
    fun add(index: Int, child: LandscapePart) {
        child.parent?.remove(child)

        if (index != -1) {
            children.add(index, child)
        } else {
            children.add(child)
        }
        child.parent = this

        if (isInitialized && !child.isInitialized) {
            child.init()
        }

        if (isStarted && !child.isStarted) {
            child.start()
        }

        if (isAttached && !child.isAttached) {
            child.attach()
        }
    }

    /**
     * Does nothing when this part is not the child's parent. An attached child is detached before
     * it is unlinked.
     */
    fun remove(child: LandscapePart) {
        if (child.parent != this) return
        if (child.isAttached) {
            child.detach()
        }
        val childrenIndex = children.indexOf(child)
        if (childrenIndex != -1) {
            children.removeAt(childrenIndex)
        } else {
            Log.info("LandscapePart.remove(), child not found in parent array.")
        }

        child.parent = null
    }

    /**
     * Disposes the first child repeatedly; each dispose() removes that child from this list
     * through parent.remove, shrinking it, so three children take three iterations. The step
     * counter stops the loop after about a thousand iterations.
     */
    fun removeAll() {
        var step = 1000
        while (children.size != 0) {
            children[0].dispose()
            step--
            if (step < 0) {
                Log.info("infinite loop in LandscapePart")
                break
            }
        }
        // Replacing the list drops any children still left after the guard breaks out, without
        // clearing their parent field.
        children = ArrayList<LandscapePart>()
    }

    /**
     * A second call throws. Without a landscape from the constructor, the parent's landscape must
     * already be set, otherwise the lateinit read throws.
     */
    fun init() {
        if (isInitialized) {
            throw IllegalStateException("init() called for the second time")
        }
        if (!::landscape.isInitialized) {
            landscape = checkNotNull(parent).landscape
        }
        // The flag is set before doInit and before the child loop, so add() calls made from hooks
        // initialize the new children immediately.
        isInitialized = true
        context = landscape.context
        doInit()
        val count = children.size
        for (i in 0 until count) {
            val child = children[i]
            if (!child.isInitialized) {
                child.init()
            }
        }

        // The preload task is created after the children are initialized, so doCreatePreloadTask
        // can rely on initialized children.
        preloadTask = doCreatePreloadTask()
        val preloadTask = this.preloadTask
        if (preloadTask != null) {
            if (!preloadTask.hasName()) {
                preloadTask.setName("LandscapePart.preloadTask, path=" + this.path);
            }
            // Clearing the field on finish keeps a completed task out of later composite requests.
            preloadTask.onFinishSignal.add(object : EventListener<Event> {
                override fun onEvent(event: Event?) {
                    this@LandscapePart.preloadTask = null
                }
            })
        }
    }

    /**
     * @return composite task which includes preloading tasks for all the part children as well as the
     * preloading task of the LandscapePart itself created by doCreatePreloadTask() method.
     * If there are no preloading tasks, returns null.
     */
    fun requestCompositePreloadTask(): Task? {
        // With no child task, this returns the part's own task, possibly null. A CompositeTask is
        // created lazily at the first child task, holding the own task first and then each child
        // task in order. Examples: own T with children yielding A, none, B gives composite [T, A,
        // B]; no own task and one child task A still gives composite [A].
        var r = preloadTask
        val count = children.size
        var c: CompositeTask? = null
        for (i in 0 until count) {
            val childTask = children[i].requestCompositePreloadTask()
            if (childTask != null) {
                if (c == null) {
                    c = CompositeTask().apply { setName("LandscapePart.requestCompositePreloadTask(), c, LandscapePart=${this@LandscapePart}") }
                    r?.let { c.add(it) }
                    r = c
                }
                c.add(childTask)
            }
        }
        return r
    }

    open fun isPlay(): Boolean {
        return landscape.isPlay
    }

    /**
     * doPlay runs for this part first, then only attached children are informed.
     */
    open fun setPlay(value: Boolean) {
        // TODO: ensure there is no any BUGs with non-reversed loop
        doPlay(value)
        // inform children
        val count = children.size
        for (i in 0 until count) {
            val part = children[i]
            if (part.isAttached) {
                part.setPlay(value)
            }
        }
    }

    /**
     * Does nothing before start; children are laid out only when attached and visible.
     */
    fun layout() {
        if (!isStarted) return
        doLayout()
        val count = children.size
        for (i in 0 until count) {
            val child = children[i]
            if (child.isAttached && child.visible) {
                child.layout()
            }
        }
    }

    fun landscapeContextChange(delta: LandscapeContextDelta) {
        // A detached part skips its hook and its whole subtree; children are called regardless,
        // and each returns early when detached.
        if (!isAttached) return

        doLandscapeContextChange(delta)

        val count = children.size
        for (i in 0 until count) {
            children[i].landscapeContextChange(delta)
        }
    }

    /**
     * Runs on every part regardless of its started or attached state.
     */
    fun halfDayTick() {
        doHalfDayTick()
        val count = children.size
        for (i in 0 until count) {
            children[i].halfDayTick()
        }
    }

    /**
     * Analyze "forward-compatible" special events.
     */
    fun specialEvent(value: String?): Boolean {
        // The search is depth-first and stops at the first handler; this part's hook gets the
        // event before its children.
        if (doSpecialEvent(value)) {
            return true
        }

        val count = children.size
        for (i in 0 until count) {
            val childPart = children[i]
            if (childPart.specialEvent(value)) {
                return true
            }
        }

        return false
    }

    /**
     * Called by [reflectParallax]
     */
    protected open fun doReflectParallax() {
        // Without an initial location, the dob is placed directly at the projected shift. With
        // one, x is the initial x plus the shift at the effective distance. y uses the shift at
        // myYParallaxDistance if that is set, otherwise the same shift. nearParallaxDistance then
        // stretches scaleY by the y difference between the near shift and that y shift. Example:
        // initialHeight 100, y shift 10 and near shift 30 give yRate 20 and scaleY 1.2.
        val dob: DisplayObject? = this.dob
        if (dob != null) {
            var distance = requestDobParallaxDistance()
            var scrollPoint = view.projectShiftAtDistance(distance)

            val location = initialLocation
            if (location != null) {
                dob.x = location.x + scrollPoint.x

                distance = myYParallaxDistance
                if (!distance.isNaN()) {
                    scrollPoint = view.projectShiftAtDistance(distance)
                }
                dob.y = location.y + scrollPoint.y

                if (!nearParallaxDistance.isNaN()) {
                    var yRate = scrollPoint.y

                    distance = nearParallaxDistance
                    scrollPoint = view.projectShiftAtDistance(distance)
                    yRate = scrollPoint.y - yRate
                    dob.scaleY = (initialHeight + yRate) / initialHeight
                }
            } else {
                dob.x = scrollPoint.x
                dob.y = scrollPoint.y
            }
        }
    }

    /**
     * The default is no preload task; subclasses return one to be collected by
     * requestCompositePreloadTask().
     */
    protected open fun doCreatePreloadTask(): Task? {
        return null
    }

    var container: DisplayObjectContainer
        set(ob) {
            val oldCustomContainerDob = customContainer
            if (oldCustomContainerDob === ob) return

            if (oldCustomContainerDob != null) {
                detachChildren()
                doContentDetach()
            }

            this.customContainer = ob

            // Content is attached while the part is attached; the content attach is what fills the
            // new container.
            if (this.isAttached) {
                doContentAttach()
                attachChildren()
            }
        }
        get() {
            // With isAutoContentContainer false, a custom container is required and its absence
            // throws. Otherwise the lookup uses the custom container, then the dob, then the
            // parent's container, and a non-container result throws IllegalStateException.
            if (!isAutoContentContainer) {
                val customContainerDob = this.customContainer
                if (customContainerDob == null) {
                    // The landscape id is recorded on ErrorReporter just before throwing, so the
                    // report carries it.
                    ErrorReporter.setParam("landscape", landscape.info?.id)
                    throw IllegalStateException("container is null unexpectedly, this=" +this)
                }
                return customContainerDob
            }

            var result: DisplayObject? = null

            if (this.customContainer != null) {
                result = this.customContainer
            } else if (dob != null) {
                result = dob
            }

            result = result ?: checkNotNull(parent).container

            return result as? DisplayObjectContainer ?: throw IllegalStateException()
        }

    /**
     * Climbs the parent chain; a part without a parent throws unless it overrides this.
     */
    open val hasCustomContainer: Boolean
        get() = customContainer != null || checkNotNull(parent).hasCustomContainer

    val stage: Stage
        get() = checkNotNull(landscape.stage)

    val renderer: PixiRenderer
        get() = context.renderer as PixiRenderer

    val yostage: YoStage
        get() = landscape.yostage

    /**
     * The cast throws if the context's soundManager is not a SoundManager.
     */
    val soundManager: SoundManager
        get() = landscape.context.soundManager as SoundManager

    /**
     * When the parent is attached, a visible part runs doContentAttach before attachShallow
     * creates its dob, the reverse of the order in attach(); a hidden part only gets its stage dob
     * hidden. Children are started next, and each attaches itself from its own start().
     * doAfterAttach runs last whenever the parent is attached, even for a hidden part. A parent is
     * required.
     */
    fun start() {
        if (isStarted) {
            Log.info("LandscapePart.start(), second time call")
            return
        }

        startShallow()
        val parent = checkNotNull(this.parent)

        if (parent.isAttached) {
            if (isVisible) {
                doContentAttach()
                attachShallow()
            } else {
                hideStageDob()
            }
        }

        val count = children.size
        for (i in 0 until count) {
            val child = children[i]
            if (!child.isStarted) {
                child.start()
            }
        }

        if (parent.isAttached) {
            doAfterAttach()
        }
    }

    override fun toString(): String {
        if (name != null) return super.toString() + ", name=" + name
        return super.toString()
    }

    protected open fun doInit() {}

    protected open fun doStart() {}

    protected open fun doPlay(value: Boolean) {}

    protected open fun doLayout() {}

    protected open fun doLandscapeContextChange(delta: LandscapeContextDelta) {}

    protected open fun doHalfDayTick() {}

    protected open fun doDetach() {}

    protected open fun doAttach() {}

    protected open fun doAfterAttach() {}

    protected open fun doOpened() {}

    /**
     * Invoked when the part content is being attached.
     */
    protected open fun doContentAttach() {}

    /**
     * Invoked when content container is being detached. Opposite to doContentAttach().
     */
    protected open fun doContentDetach() {}

    protected open fun doDispose() {}

    /**
     * A second call while dob is set only logs. After the hook builds the dob, an optional
     * ScreenTextureObject targeting it is created once.
     */
    private fun attachDob() {
        if (dob != null) {
            Log.info("LandscapePart.attachDob(), sprite is already attached")
            return
        }

        doAttachDob()

        if (isRenderedToTexture && screenTextureObject == null) {
            ScreenTextureObject().apply {
                name = "screenTextureObject inside LandscapePart, name=${this@LandscapePart.name}"
                scale = renderedTextureScale
                setTarget(this@LandscapePart.dob)
            }.let {
                // Index 0 puts the texture object beneath every other child of the parent
                // container.
                checkNotNull(parent?.container).addChildAt(it, 0)
                screenTextureObject = it
            }
        }
    }

    /**
     * The hook runs first. Restoring the initial location undoes parallax offsets on the stage
     * object before the reference is dropped; createdDob is kept, so doAttachDob can reuse it on
     * the next attach.
     */
    private fun detachDob() {
        val o = checkNotNull(dob)
        doDetachDob()
        val loc = initialLocation
        if (loc != null) {
            o.x = loc.x
            o.y = loc.y
        }

        dob = null
    }

    /**
     * By default only a code-created dob is removed from its parent; objects found on stage stay
     * in the tree.
     */
    protected open fun doDetachDob() {
        val d = createdDob
        if (d != null) {
            val p = d.parent
            p?.removeChild(d)
        }
    }

    /**
     * Hide the DiplayObject that corresponds to this part in case the part is not used.
     * We can't just keep dob at position and alpha because we need to have the right size
     * of its parent.
     */
    private fun hideStageDob() {
        // The lookup uses the full path in the parent's container; a null path or a missing object
        // does nothing.
        val path = this.path
        if (path != null) {
            val parent = checkNotNull(this.parent)
            val ob = DisplayUtil.findByPath(parent.container, path)
            ob?.isVisible = false
        }
    }

    protected open fun doAttachDob() {
        // With a null path, no dob is bound and dob stays null.
        val path = this.path ?: return

        val parent = this.parent
        var container: DisplayObjectContainer = checkNotNull(parent?.container)

        val childName: String
        // The path splits at the first slash: "a/b" looks up container "a" and child name "b". A
        // non-container found at "a" aborts without binding a dob.
        if (path.indexOf("/") != -1) {
            childName = path.substring(path.indexOf("/") + 1)
            val containerName = path.substring(0, path.indexOf("/"))
            val found = DisplayUtil.findByPath(container, containerName)
            if (found is DisplayObjectContainer) {
                container = found
            } else {
                Log.info("LandscapePart.doAttachDob(), parent is not container")
                return
            }
        } else {
            childName = path
        }

        var dob: DisplayObject? = container.getChildByNameOrNull(childName)
        this.isEmpty = dob == null
        // Distance is converted to pseudoZ in pixels, for example distance 20 at 5 pixels per
        // meter gives pseudoZ 100; without a projector the factor is 1.
        var scaling = if (view.hasProjector) view.projector.pixelsPerMeter else 1f

        if (dob == null) { // dob not found in stage, create it by code
            // A dob created by an earlier attachment is reused; otherwise doCreateDob() must
            // return non-null or checkNotNull throws.
            dob = createdDob ?: checkNotNull(doCreateDob())
            createdDob = dob
            if (!distance.isNaN()) {
                dob.pseudoZ = distance * scaling
            }

            this.dob = dob

            if (!distance.isNaN()) {
                dob.pseudoZ = distance * scaling
            }
            // Vector coordinates are multiplied by the view's vectorScale, for example vectorX 3
            // at scale 2 gives x 6.
            var vScale = vectorScale
            if (!vectorX.isNaN()) {
                dob.x = vectorX * vScale
            }

            if (!vectorY.isNaN()) {
                dob.y = vectorY * vScale
            }

            dob.name = childName

            // ANCHOR_FIRST adds the part to the bottom of the container
            if (this.anchor == null) {
                // With no anchor, the new dob goes on top of all existing children.
                container.addChild(dob)
            } else {
                var anchor = this.anchor
                // A named anchor inserts at the anchor's index, directly below it: [a, b, c] with
                // anchor "b" gives [a, new, b, c]. A missing anchor uses index size - 1, giving
                // [a, b, new, c].
                if (anchor != null && anchor != ANCHOR_FIRST) {
                    val childByNameOrNull = container.getChildByNameOrNull(anchor)
                    var i: Int = container.children.size - 1
                    if (childByNameOrNull == null) {
                        Log.info("LandscapePart.doAttachDob(), anchor not found, myPath=" + path + ", myAnchor=" + anchor)
                    } else {
                        i = container.children.indexOf(childByNameOrNull)
                        if (i == -1) {
                            Log.info("LandscapePart, anchorIndex = -1, myPath=" + path + ", myAnchor=" + anchor)
                            i = container.children.size - 1
                        }
                    }
                    container.addChildAt(dob, i)
                } else {
                    container.addChildAt(dob, 0)
                }
            }
        } else {
            val isContainer = dob is DisplayObjectContainer
            // The wrapper takes over the found object's position, name and index; the object moves
            // to 0,0 inside it under WRAPPED_CONTENT_NAME.
            if (!isContainer && wantContainer) {
                // wrap the found dob into a new container which takes its place
                val wrapper = DisplayObjectContainer()
                wrapper.x = dob.x
                wrapper.y = dob.y
                wrapper.name = dob.name
                if (isContainer) {
                    wrapper.isInteractive = dob.isInteractive
                }
                val index = container.children.indexOf(dob)
                dob.x = 0f
                dob.y = 0f
                dob.name = WRAPPED_CONTENT_NAME
                wrapper.addChild(dob)
                container.addChildAt(wrapper, index)
                dob = wrapper
            }
            // A Layer never counts as empty, even with no children.
            isEmpty = dob is DisplayObjectContainer && dob !is Layer && dob.children.size == 0
            // A found object may have been hidden earlier by hideStageDob, so it is made visible
            // again on attach.
            dob.isVisible = true
            if (!distance.isNaN()) {
                dob.pseudoZ = distance * scaling
            }

            this.dob = dob
        }

        // The initial location comes from the final dob, which is the wrapper when wrapping
        // happened; doReflectParallax and detachDob offset from and restore to it.
        setInitialLocation(dob.x, dob.y)
        initialHeight = DisplayUtil.getHeight(checkNotNull(this.dob))
    }

    protected fun setInitialLocation(x: Float, y: Float) {
        // An existing Point is updated in place, so no new object is allocated on re-attach.
        val p = initialLocation ?: Point(x, y).also { initialLocation = it }
        p.x = x
        p.y = y
    }

    /**
     * A null target is reported to ErrorReporter and skipped; otherwise the "ground" transform id
     * is used.
     */
    protected fun setDistanceColorTransform(target: DisplayObject?, distance: Float) {
        if (target == null) {
            ErrorReporter.instance.report(IllegalArgumentException("ob is null"))
            return
        }

        setDistanceColorTransform(target, distance, "ground")
    }

    protected fun setDistanceColorTransform(target: DisplayObject, distance: Float, colorTransformId: String) {
        // The context fills the target's color transform for the given distance and id, and then
        // the target applies it.
        val t = target.requestColorTransform()
        context.applyColorTransform(t, distance, colorTransformId)
        target.applyColorTransform()
    }

    /**
     * Runs only this part's doStart, with the flag set after the hook; children are not started
     * here.
     */
    private fun startShallow() {
        if (isStarted) {
            Log.info("LandscapePart.startShallow(), second time call")
            return
        }
        doStart()
        isStarted = true
    }

    /**
     * Returns true if we handled the event, otherwise false.
     * Generally, custom actions can be recognized prior to generic actions.
     * Therefore, we give the part a chance to handle custom action.
     */
    protected open fun doSpecialEvent(value: String?): Boolean {
        return false
    }

    /**
     * Custom creating new dob can be implemented here.
     * Called from doAttachDob().
     */
    protected open fun doCreateDob(): DisplayObject? {
        // The default creates an empty container, which also satisfies the container getter's
        // cast.
        return DisplayObjectContainer()
    }

    /**
     * The lookup walks up from this part until it finds a non-NaN parallaxDistance or reaches the
     * root part, and caches the result. Example: own NaN, parent NaN, grandparent 40 gives 40. The
     * root itself always gets NaN without caching. A chain that never reaches rootPart throws at
     * checkNotNull.
     */
    protected fun requestDobParallaxDistance(): Float {
        if (isDobParallaxDistanceValid) {
            return dobParallaxDistance
        }
        val rootPart = landscape.rootPart
        if (this === rootPart) return Float.NaN
        var part: LandscapePart = this
        var parallaxDistance = this.parallaxDistance
        while (parallaxDistance.isNaN() && part !== rootPart) {
            part = checkNotNull(part.parent)
            parallaxDistance = part.parallaxDistance
        }

        dobParallaxDistance = parallaxDistance
        isDobParallaxDistanceValid = true

        return parallaxDistance
    }

    /**
     * The value is stored on the shared view, so setting it affects every part that uses that
     * view.
     */
    open var vectorScale: Float
        get() = view.vectorScale
        set(value) {
            view.vectorScale = value
        }

    /**
     * True when any descendant has a non-NaN parallaxDistance. It is computed on first read and
     * then served from the two fields below.
     */
    val isParallaxSetInDescendant: Boolean
        get() {
            if (isParallaxSetInDescendantValid) {
                return myIsParallaxSetInDescendant
            }
            var result = false
            for (i in children.indices) {
                val part = children[i]
                result = !part.parallaxDistance.isNaN() || part.isParallaxSetInDescendant
                if (result) break
            }
            myIsParallaxSetInDescendant = result
            isParallaxSetInDescendantValid = true
            return result
        }

    private var myIsParallaxSetInDescendant = false
    private var isParallaxSetInDescendantValid = false

    /**
     * Public entry point; subclasses change the behavior through doReflectParallax.
     */
    open fun reflectParallax() {
        doReflectParallax()
    }

    companion object {
        /**
         * The name given to a found dob after it is wrapped into a new container.
         */
        const val WRAPPED_CONTENT_NAME = "content"
        /**
         * If anchor is set to this value then part is inserted to the very first element in the
         * parent part container.
         */
        const val ANCHOR_FIRST = "#first"
        /**
         * The recursion stops at children with their own parallaxDistance, because their effective
         * distance does not depend on this part.
         */
        private fun deepResetDobParallaxDistance(part: LandscapePart) {
            part.dobParallaxDistance = Float.NaN
            part.isDobParallaxDistanceValid = false
            val children = part.children
            for (i in children.indices) {
                val p = children[i]
                if (p.parallaxDistance.isNaN()) {
                    deepResetDobParallaxDistance(p)
                }
            }
        }
    }
}
