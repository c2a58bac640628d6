/*
 * Manages a landscape as a display container whose content lives in a LandscapeRootPart, and
 * forwards lifecycle, play state, layout, context changes and half-day ticks to that part. The
 * expected order is init, which sets the stage, context and info, then attach, which subscribes to
 * the info, context and stage tick signals, then detach, which removes those subscriptions again.
 * Content loading is watched through a composite task whose error events are held until
 * resumeContentTasks is called. A counter of pending season loads fires onSeasonLoadFinish once
 * every started load has finished. Subclasses hook in through the empty do* methods.
 */
package yo.lib.gl.stage.landscape

import rs.lib.mp.LogBuffer
import rs.lib.mp.Logger
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.util.NumberUtil
import shared.lib.gl.stage.base.YoStage
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

/**
 * Subclasses customise behaviour by overriding the protected do* hooks and doCreatePrecipiBox
 * instead of the public lifecycle methods.
 */
open class MpLandscape : Container() {
    private var _view: LandscapeView? = null
    @JvmField
    var assetsDir: String? = null
    var climateId: String? = null
    lateinit var context: LandscapeContext
    @JvmField
    var info: LandscapeInfo? = null
    var isInitialised = false
        private set
    var isPlay = false
        set(value) {
            // Repeated assignments of the same value return early, so listeners only hear real
            // changes.
            if (field == value) return

            field = value
            // Before init, or after disposal, the value is only stored; init itself does not pass
            // it on to rootPart.
            if (isInitialised && !isDisposed) {
                rootPart.setPlay(value)
                doPlayChange(value)
                onPlayChange.dispatch(null)
            }
        }
    private var precipiBox: MpPrecipiBox? = null
    /**
     * Goes up on each notifyOnSeasonLoadStart and down on each notifyOnSeasonLoadFinish, so it
     * counts overlapping season loads.
     */
    private var seasonLoadRequestCounter = 0
    var onInit = Signal<Event>()
    @JvmField
    var onHostEvent = Signal<Event>()
    @JvmField
    var onSeasonLoadFinish = Signal<Event>()
    @JvmField
    var onViewChange = Signal<Event>()
    @JvmField
    var onPlayChange = Signal<Any>()
    @JvmField
    var onTransformChange = Signal<Any>()
    /**
     * A value of -1 means setViewport has not yet accepted a size.
     */
    var viewportWidth = -1
        protected set
    var viewportHeight = -1
        protected set
    /**
     * Holds consumed error events from contentTask until resumeContentTasks takes them.
     */
    private var contentErrorEvents = arrayListOf<TaskEvent>()
    protected var tempPoint = Point()
    /**
     * Consuming the event keeps the error inside the landscape, and the stored event is kept so
     * its task can be resumed later.
     */
    private val onContentError: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            val e = event as TaskEvent
            contentErrorEvents.add(e)
            e.consume()
        }
    }

    @JvmField
    var rootPart: LandscapeRootPart = LandscapeRootPart(this)
    val contentTask = CompositeTask()
    var constructionStack: Exception? = null

    init {
        // The exception is never thrown; it only records the stack trace of the point where this
        // landscape was created.
        constructionStack = Exception()
        isPlay = false
        contentTask.setName("Landscape content watcher")
        // Marks contentTask as a watcher that tasks are added to over time through
        // contentLoadTaskStart.
        contentTask.setWatcher(true)
        contentTask.onErrorSignal.add(onContentError)
    }

    var view: LandscapeView
        get() = checkNotNull(_view)
        set(value) {
            // The getter throws until a view has been assigned, so anything that reads height,
            // width or skyHorizonLevel needs a view first.
            val oldView: LandscapeView? = this._view
            if (oldView == value) return

            if (oldView != null) {
                rootPart.remove(oldView)
                oldView.onTransformChange.remove(onViewTransformChange)
            }

            // The new view is added only if it is not already a child of rootPart, which avoids
            // adding it twice.
            if (rootPart !== value.parent) {
                rootPart.add(value)
            }
            value.onTransformChange.add(onViewTransformChange)
            this._view = value
            onViewChange.dispatch(null)
        }

    @Suppress("UNUSED_PARAMETER")
    open fun setupVideoCapture(trackId: String) {
        // Override in subclasses that need video capture support.
    }

    @Suppress("UNUSED_PARAMETER")
    open fun setupScreenshot(shotId: String, callback: Runnable) {
        // Override in subclasses that need screenshot support.
    }

    private val onViewTransformChange: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            onTransformChange.dispatch(null)
        }
    }

    /**
     * Needs init to have run first, because context is lateinit and stage must not be null; detach
     * undoes each subscription made here.
     */
    @JvmOverloads
    fun attach(info: LandscapeInfo? = null) {
        rootPart.attach()
        doAttach()

        if (info != null) {
            this.info = info
            info.onChange.add(onInfoChange)
        }
        context.onChange.add(onLandscapeContextChange)
        // After this, every half-day tick from the stage reaches rootPart.halfDayTick.
        checkNotNull(this.stage).getOnHalfDayTick().add(onHalfDayTick)
    }

    val assetsTextureDir: String?
        get() = assetsDir

    fun contentLoadTaskStart(task: Task) {
        // Tasks must be added on the landscape's own thread, which the assertion checks.
        threadController.assertThread()
        contentTask.add(task)
    }

    fun createPreloadTask(): Task {
        val result = CompositeTask()
        result.setName("Landscape preload, landscape=" + this)
        // Subclass contributions go in first, and the root part's composite task is added after
        // them only when it returns one.
        doContributePreloadTask(result)
        val childTask = rootPart.requestCompositePreloadTask()
        if (childTask != null) {
            result.add(childTask)
        }
        return result
    }

    /**
     * Removes the same listeners that attach added and also disposes the precipitation box created
     * in init.
     */
    fun detach() {
        checkNotNull(stage).getOnHalfDayTick().remove(onHalfDayTick)
        context.onChange.remove(onLandscapeContextChange)
        info?.onChange?.remove(onInfoChange)
        precipiBox?.dispose()
        rootPart.detach()
        doDetach()
    }

    fun dispatchHostEvent(event: LandscapeHostEvent?) {
        onHostEvent.dispatch(event)
    }

    /**
     * Disposes rootPart before the container disposes its children.
     */
    override fun doBeforeChildrenDispose() {
        rootPart.dispose()
    }

    open fun doCreatePrecipiBox(context: LandscapeContext): MpPrecipiBox {
        return MpPrecipiBox()
    }

    protected open fun doPlayChange(value: Boolean) {
    }

    protected open fun doInit() {
    }

    protected open fun doAttach() {
    }

    protected open fun doDetach() {
    }

    protected open fun doLandscapeContextChange() {
    }

    protected open fun doContributePreloadTask(task: CompositeTask) {
    }

    override fun doDispose() {
        contentTask.onErrorSignal.remove(onContentError)
        super.doDispose()
    }

    /**
     * Height of the landscape view.
     */
    val height: Int
        get() = view.getHeight().toInt()

    /**
     * Renderer of the stage.
     */
    val renderer: Renderer
        get() = checkNotNull(stage).getRenderer()

    /**
     * Sky horizon level of the landscape view.
     */
    val skyHorizonLevel: Int
        get() = view.getSkyHorizonLevel().toInt()

    /**
     * Width of the landscape view.
     */
    val width: Int
        get() = view.getWidth().toInt()

    /**
     * The stage cast to [YoStage].
     */
    val yostage: YoStage
        get() = stage as YoStage

    /**
     * Returns true if there are content error events waiting to be resumed.
     */
    fun haveContentTasks(): Boolean {
        return contentErrorEvents.size != 0
    }

    /**
     * isInitialised is set first, so isPlay changes made by hooks during init already reach
     * rootPart.
     */
    fun init(context: LandscapeContext, info: LandscapeInfo) {
        isInitialised = true
        // The stage must be set before doInit and rootPart.init, since renderer and yostage read
        // it.
        stage = context.getStage()

        this.context = context
        this.info = info
        assetsDir = info.getLocalPath()
        doInit()
        rootPart.init()
        onInit.dispatch(null)

        // The precipitation box is created after onInit has been dispatched and is placed under
        // rootPart.
        val precipiBox = doCreatePrecipiBox(context)
        rootPart.add(precipiBox)
        this.precipiBox = precipiBox
    }

    val isSeasonLoading: Boolean
        get() = this.seasonLoadRequestCounter != 0

    fun layout() {
        rootPart.layout()
    }

    /**
     * Adds [mc] to [parent] before the first visible child whose distance is less than [d].
     * @param parent
     * @param mc
     * @param d
     */
    fun nestAtDistance(parent: Container, mc: DisplayObject, d: Float) {
        // index trails the loop, so when the loop breaks it equals the position of the first
        // matching child, and if nothing matches it equals the child count, which appends mc.
        var index = 0
        val n = parent.children.size
        var i = 0
        while (i < n) {
            val child = parent.getChildAt(i)
            if (child.isVisible) {
                var d1: Float = child.distance
                var z = child.pseudoZ
                // A pseudoZ that is not NaN replaces distance, scaled down by the projector scale
                // when there is one; for example, pseudoZ 40 with scale 2 gives a distance of 20.
                if (!z.isNaN()) {
                    val s = if (view.getHasProjector()) view.getProjector().scale else 1f
                    d1 = child.pseudoZ / s
                }
                // Example: with d = 10 and visible children at distances 20, 15 and 5, the loop
                // stops at index 2, so mc goes just before the child at distance 5. Hidden
                // children never stop the loop.
                if (d1 < d) {
                    break
                }
            }
            i++
            index = i
        }

        parent.addChildAt(mc, index)
    }

    fun notifyOnSeasonLoadFinish() {
        // Example: after two starts, the first finish brings the counter to 1 and fires nothing,
        // and the second brings it to 0 and fires onSeasonLoadFinish. A finish without a matching
        // start throws, and the message includes the log buffer.
        seasonLoadRequestCounter--
        if (seasonLoadRequestCounter < 0) {
            throw RuntimeException(("\n    seasonLoadRequestCounter < 0, log...\n    " + LogBuffer.text + "\n    ").trimIndent())
        }
        if (seasonLoadRequestCounter == 0) {
            onSeasonLoadFinish.dispatch(null)
        }
    }

    fun notifyOnSeasonLoadStart() {
        seasonLoadRequestCounter++
    }

    private val onHalfDayTick: EventListener<Any> = object : EventListener<Any> {
        override fun onEvent(event: Any?) {
            rootPart.halfDayTick()
        }
    }

    fun opened() {
        rootPart.opened()
    }

    /**
     * Resumes the tasks of the collected content error events.
     */
    fun resumeContentTasks(applyWarns: Boolean, tryRepair: Boolean) {
        if (contentErrorEvents.size == 0) return

        // The list is swapped before iterating, so error events raised while tasks resume go into
        // the new list and not into the one being walked.
        val errors = contentErrorEvents
        contentErrorEvents = ArrayList()
        val n = errors.size
        for (i in 0..<n) {
            val event: TaskEvent = errors.get(i) ?: continue
            val task = event.getResumeHandler() ?: continue
            task.resume(applyWarns, tryRepair)
        }
    }

    fun setViewport(viewportWidth: Int, viewportHeight: Int) {
        // Setting the same size again does nothing and skips layout.
        if (NumberUtil.equal(this.viewportWidth, viewportWidth) && NumberUtil.equal(this.viewportHeight, viewportHeight)) {
            return
        }
        // A zero width or height is rejected and the previous viewport is kept; for example, (0,
        // 800) only logs.
        if (viewportWidth != 0 && viewportHeight != 0) {
            this.viewportWidth = viewportWidth
            this.viewportHeight = viewportHeight
            layout()
            return
        }
        Logger.log("Landscape.setViewWidth(), unexpected input, viewportWidth=" + viewportWidth + ", viewportHeight=" + viewportHeight)
    }

    private val onInfoChange: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            val delta = (event as DeltaEvent).delta as LandscapeInfoDelta
            // The layout is posted to the thread controller and runs only when the delta marks a
            // full change.
            threadController.post {
                if (delta.all) {
                    layout()
                }
            }
        }
    }

    /**
     * Forwards a special event to the root part.
     * @param type
     */
    fun specialEvent(type: String) {
        rootPart.specialEvent(type)
    }

    private val onLandscapeContextChange: EventListener<DeltaEvent> =
        object : EventListener<DeltaEvent> {
            override fun onEvent(e: DeltaEvent?) {
                // The subclass hook runs before rootPart receives the context delta.
                val delta = (e as DeltaEvent).delta as LandscapeContextDelta
                doLandscapeContextChange()
                rootPart.landscapeContextChange(delta)
            }
        }
}
