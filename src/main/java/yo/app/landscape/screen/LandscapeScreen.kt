/*
 * Hosts the landscape renderer together with the HUD, a translucent background box and many panel
 * controllers, and keeps them in step. preload() must run before almost anything else. It attaches
 * the landscape host, wires the touch controller and the landscape listeners, and then calls the
 * subclass's initControllers(). Landscape switches and transform changes both lead to
 * updateHudConflict(), which turns the manifest's conflict level into a screen Y.
 * startPanelInteraction, setTimePhase and finishPanelInteraction form one gesture sequence that
 * drives the inspector folder swipe. Disposal undoes what preload set up, gated by the preloaded
 * flag.
 */
package yo.app.landscape.screen

import yo.lib.mp.gl.landscape.context.LandscapeContext
import lib.gl.engine.core.root.EngineRoot
import lib.layout.FlowLayout
import rs.lib.mp.BuildFlags
import rs.lib.mp.Logger
import rs.lib.mp.animator.Animator
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.ui.layout.LayoutContainer
import shared.core.AppHost
import shared.core.DeviceInfo
import rs.lib.mp.event.Signal
import shared.core.gl.ColorBox
import rs.lib.mp.pixi.DisplayUtil
import shared.core.ui.display.animation.AnimatorUtil
import shared.core.ui.hud.HudReadConflict
import yo.activity.MainFragment
import yo.activity.SymbolEmitter
import yo.app.App
import yo.app.landscape.InspectorFolderController
import yo.app.landscape.LandscapeBundle
import yo.app.landscape.MessageBubble
import yo.app.landscape.NanoMonitor
import yo.app.landscape.ParallaxPanelController
import yo.app.landscape.copyright.CopyrightBar
import yo.app.landscape.eventbox.EventBox
import yo.app.landscape.game.Game
import yo.app.ui.DebugPanelController
import yo.app.ui.UiSchemeController
import yo.host.feature.egghunt.EggHunt
import yo.lib.gl.stage.LandscapeHost
import yo.lib.gl.stage.LandscapeHostTouchController
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeView

/**
 * The controllers with protected setters are never assigned here. Subclasses must set them before
 * displayMode changes, because every one of them is dereferenced without an initialization check.
 */
abstract class LandscapeScreen(app: App) : LayoutContainer() {
    companion object {
        /**
         * Position codes for showRelativeToHud. Only equality with insertAfterHud is tested, so
         * insertBeforeHud and any other value place the background at the hud's index.
         */
        private var insertAfterHud = 1

        private var insertBeforeHud = 2
    }

    /**
     * Created in preload(). It is unsubscribed and disposed on teardown only when preloaded is
     * set.
     */
    lateinit var landscapeHostTouchController: LandscapeHostTouchController
        private set
    lateinit var headerController: HeaderController
        protected set
    lateinit var forecastPanelController: ForecastPanelController
        protected set
    lateinit var timeBarController: TimeBarController
        protected set
    lateinit var infoFlowController: InfoFlowController
        protected set
    lateinit var inspectorFolderController: InspectorFolderController
        protected set
    lateinit var eventBox: EventBox
    protected lateinit var copyrightBar: CopyrightBar
    protected lateinit var timeBarContainer: Container

    lateinit var timeIndicatorController: TimeIndicatorController
        protected set
    lateinit var liveButtonController: LiveButtonController
        protected set
    /**
     * Built lazily by getDirectionBar(), so it stays null until first requested.
     */
    private var directionBar: FlowLayout? = null
    lateinit var nanoMonitor: NanoMonitor
    lateinit var precipitationChanceController: PrecipitationChanceController
        protected set
    lateinit var restoreLandscapeViewButtonController: RestoreLandscapeViewButtonController
        protected set
    lateinit var reportWeatherButton: ReportWeatherButton
        protected set
    lateinit var debugPanelController: DebugPanelController
        protected set
    lateinit var parallaxPanelController: ParallaxPanelController
        protected set
    lateinit var refreshSwitchController: RefreshSwitchController
        protected set
    var layerController: LayerController? = null
        protected set
    lateinit var alarmPromptController: AlarmPromptController
        protected set
    protected var modeController: ModeController? = null
    var app: App = app
        private set
    /**
     * Top edge used as the upper bound for the heart emitter area and the message bubble target.
     */
    var baseY = 0f
    lateinit var hud: Hud
        protected set
    /**
     * Set at the start of preload(). Teardown reads it to skip disposing lateinit objects that
     * were never created.
     */
    private var preloaded = false

    @JvmField
    var topInset = 0f

    @JvmField
    var bottomInset = 0f

    private var hudYAnimation: Animator? = null
    /**
     * NaN compares unequal to every float, so the first setHudY call never takes the early return.
     */
    private var lastHudY = Float.NaN
    /**
     * Captured by startPanelInteraction and subtracted in setTimePhase to make the swipe relative
     * to where the touch began.
     */
    private var lastTouchY = 0f
    private var inspectorMoving = false
    private var inspectorStartPosition = 0f


    /**
     * The landscape that currently holds transformListener, kept so the listener can be removed
     * from the right instance on a switch or on dispose.
     */
    private var landscapeRef: Landscape? = null

    @JvmField
    val changeEvent = Signal<Event>()
    private lateinit var hudReadConflict: HudReadConflict
    private lateinit var uiSchemeController: UiSchemeController

    /**
     * Number of message bubbles on screen; changeEvent fires when [hasActiveText] flips.
     */
    private var activeTextCount = 0
        set(value) {
            if (field == value) return
            // Only a crossing of zero dispatches. 0→1 and 1→0 fire changeEvent, while 1→2 or 2→1
            // do not.
            val hadActiveText = hasActiveText()
            field = value
            if (hadActiveText != hasActiveText()) {
                changeEvent.dispatch(null)
            }
        }

    var displayMode = 0
        set(value) {
            if (field == value) return
            field = value
            invalidate()
            // Each controller is a lateinit, so changing the mode before the subclass assigns them
            // throws.
            liveButtonController.onDisplayModeChange()
            timeIndicatorController.onDisplayModeChange()
            inspectorFolderController.onDisplayModeChange()
            restoreLandscapeViewButtonController.onDisplayModeChange()
            precipitationChanceController.onDisplayModeChange()
            infoFlowController.onDisplayModeChange()
            reportWeatherButton.onDisplayModeChange()
        }

    @JvmField
    protected var game: Game? = null

    @JvmField
    protected var background = ColorBox().apply {
        setColor(0)
    }


    /**
     * The reload is posted to the main thread. The screen may be disposed before the post runs,
     * hence the isDisposed check.
     */
    protected var runLaterListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            AppHost.getInstance().mainThreadController.post {
                if (isDisposed) return@post
                reloadFragment()
            }
        }
    }
        private set

    /**
     * Scratch point reused by createMessageBubble for horizon coordinate conversion.
     */
    private val tempPoint = Point()

    /**
     * Listen to Landscape switches and update HUD conflict values.
     */
    private val landscapeSwitchListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            // Compared by identity. The transform listener moves from the old landscape to the new
            // one, so only the current landscape can trigger updates. The conflict is recomputed
            // even when the landscape is the same.
            if (landscapeRef !== getLandscape()) {
                landscapeRef?.onTransformChange?.remove(transformListener)
                landscapeRef = getLandscape()
                getLandscape().onTransformChange.add(transformListener)
            }
            updateHudConflict()
        }
    }

    /**
     * Called by preload() once the host, event box, nano monitor, HUD conflict tracker and
     * landscape listeners exist, and before the debug and parallax panels start.
     */
    protected abstract fun initControllers()

    /**
     * Listens to landscape transform changes and updates the HUD conflict.
     */
    private val transformListener: EventListener<Any?> = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            Logger.log("onLandscapeTransformChange()")
            updateHudConflict()
        }
    }

    fun getLandscape(): Landscape = landscapeHost.getLandscape()

    /**
     * Resolved through landscapeBundle on each access rather than cached.
     */
    private val landscapeHost: LandscapeHost
        get() {
            return landscapeBundle.getLandscapeHost()
        }


    fun finishPanelInteraction() {
        // A swipe left between ends animates toward the nearer end: phase 0.7 passes true, 0.3
        // passes false. At exactly 0 or 1 it just finishes. Touch on the forecast view and time
        // bar is restored here, whether or not a swipe ran.
        if (inspectorMoving) {
            inspectorMoving = false
            val p = inspectorFolderController.getSwipePhase()
            if (p != 0f && p != 1f) {
                inspectorFolderController.animateSwipeEnd(p > .5f)
            } else {
                inspectorFolderController.finishSwipe()
            }
        }
        forecastPanelController.getView().isInteractive = true
        timeBarController.getTouchArea().isInteractive = true
    }

    open fun setTimePhase(phase: Float) {
        val timeBar = timeBarController.view
        timeBar.cursor.alphaPhase = phase
        if (inspectorMoving) {
            // f = start + phase − lastTouchY, clamped to [0,1]. With start 0 and lastTouchY 0.2,
            // phase 0.5 gives 0.3, while phase 1.4 gives 1.2, which clamps to 1.
            val f = inspectorStartPosition + phase - lastTouchY
            inspectorFolderController.setSwipePhase(1f.coerceAtMost(0f.coerceAtLeast(f)))
        }
    }

    fun startPanelInteraction(touchY: Float, opening: Boolean) {
        // Throws IllegalStateException if the screen isn't on a stage.
        val stage = checkNotNull(this.stage)
        lastTouchY = touchY
        val isPortrait = stage.isPortraitOrientation
        // Tablets in landscape orientation never swipe the inspector. Otherwise a swipe starts
        // only if swiping or the egg hunt is enabled and the folder is not already in the
        // requested state.
        inspectorMoving = if (DeviceInfo.isTablet && !isPortrait) {
            false
        } else {
            ((inspectorFolderController.isSwipeEnabled() || EggHunt.isEnabled()) && inspectorFolderController.view.isOpen() != opening)
        }
        if (inspectorMoving) {
            if (!opening) {
                inspectorFolderController.temperatureIndicator.isExpandable = false
            }
            // Starts from the open or closed end, but when swipe is enabled the current phase
            // replaces it so a half-open folder continues from where it is.
            inspectorStartPosition = if (inspectorFolderController.view.isOpen()) 1f else 0f
            if (inspectorFolderController.isSwipeEnabled()) {
                inspectorStartPosition =
                    inspectorFolderController.getSwipePhase()
            }
            inspectorFolderController.startSwipe(opening)
        }
        // Disabled until finishPanelInteraction re-enables them, so the gesture isn't also read by
        // these panels.
        forecastPanelController.getView().isInteractive = false
        timeBarController.getTouchArea().isInteractive = false
    }


    fun hasActiveText(): Boolean {
        return activeTextCount != 0
    }

    val landscapeContext: LandscapeContext
        get() {
            return landscapeBundle.getLandscapeContext()
        }

    fun onDoubleTouch(event: Event?) {
        // The cast throws on a null event. Only debug or developer builds forward it to
        // MainFragment and consume it; the cast to MainFragment throws if the fragment is of
        // another type.
        event as Event
        if (BuildFlags.isDebug || BuildFlags.isDeveloper) {
            val fragment = app.getFragment() as MainFragment
            fragment.onLandscapeDoubleTouch()
            event.consume()
        }
    }

    protected fun getDirectionBar(): FlowLayout {
        // Created once with direction 3; later calls return the same instance.
        var result = directionBar
        if (result == null) {
            result = FlowLayout()
            result.direction = 3
            directionBar = result
        }
        return result
    }

    open fun setBackgroundInteractive(value: Boolean) {
        background.isInteractive = value
    }


    open fun showWithHud(value: Boolean) {
        showRelativeToHud(value, insertAfterHud)
    }

    open fun showRelativeToHud(value: Boolean, position: Int) {
        // insertAfterHud puts the background just above the hud. Any other position uses the hud's
        // own index, placing it below.
        val childIndex = if (position == insertAfterHud) {
            // indexOf returns -1 when the hud is not a child, which yields index 0 here and -1 in
            // the other branch.
            children.indexOf(hud) + 1
        } else {
            children.indexOf(hud)
        }
        DisplayUtil.setChildVisible(this, background, value, childIndex)
        background.alpha = .5f
        invalidate()
    }

    protected fun setHudY(hudY: Float) {
        // Repeating the last target is a no-op, so the animation isn't restarted needlessly.
        if (lastHudY == hudY) {
            return
        }
        lastHudY = hudY
        var animator = hudYAnimation
        if (animator == null) {
            // On first use the hud jumps straight to the target with no animation; later calls
            // retarget the 250 ms animator and restart it.
            animator = AnimatorUtil.createYAnimator(hud)
            animator.setDuration(250L)
            hudYAnimation = animator
            hud.y = hudY
        }
        animator.setTargetValue(hudY)
        if (animator.isRunning()) {
            animator.cancel()
        }
        animator.start()
    }

    override fun doBeforeChildrenDispose() {
        if (preloaded) {
            landscapeHostTouchController.onDoubleTouch.unsubscribe(::onDoubleTouch)
            landscapeHostTouchController.dispose()
        }
        background.dispose()
        // The host is there only once a landscape loaded, which preload needs.
        if (preloaded) landscapeHost.onLandscapeSwitch.remove(landscapeSwitchListener)
        // Needs no preloaded check, since landscapeRef is only set in preload or by the switch
        // listener.
        val landscape = landscapeRef
        if (landscape != null) {
            landscape.onTransformChange.remove(transformListener)
            landscapeRef = null
        }
        if (preloaded) {
            uiSchemeController.dispose()
            eventBox.dispose()
            nanoMonitor.dispose()
            debugPanelController.dispose()
            parallaxPanelController.dispose()
            // Checked separately because a subclass need not assign this controller.
            if (::refreshSwitchController.isInitialized) {
                refreshSwitchController.dispose()
            }
        }
    }

    fun removeGame() {
        // Throws IllegalStateException if no game was added.
        removeChild(checkNotNull(game))
        invalidate()
    }

    fun preload() {
        // Set first so teardown disposes these objects even if a later step throws.
        preloaded = true
        val host = landscapeBundle.getLandscapeHost()
        addChild(host)
        landscapeHostTouchController = LandscapeHostTouchController(host)
        landscapeHostTouchController.onDoubleTouch.subscribe(::onDoubleTouch)
        landscapeHostTouchController.start()
        copyrightBar = CopyrightBar(this)
        eventBox = EventBox(app)
        nanoMonitor = NanoMonitor(landscapeBundle.getLandscapeContext())
        hudReadConflict = HudReadConflict()
        host.onLandscapeSwitch.add(landscapeSwitchListener)
        val landscape: Landscape = host.getLandscape()
        landscape.onTransformChange.add(transformListener)
        landscapeRef = landscape
        initControllers()
        debugPanelController = DebugPanelController(app)
        debugPanelController.start()
        parallaxPanelController = ParallaxPanelController(app)
        parallaxPanelController.start()

        // Requires the screen to be on a stage by this point.
        val uiManager = checkNotNull(this.stage).getUiManager()
        uiSchemeController = UiSchemeController(uiManager, host)
        uiSchemeController.start()

        threadController.getQueue().flush()
    }

    fun addGame(game: Game) {
        addChild(game)
        this.game = game
        invalidate()
        // Runs layout immediately so the new game gets sized without waiting for the next pass.
        apply()
    }


    fun createHeartView(): SymbolEmitter {
        val w = getWidth()
        var h = getHeight()
        var y = baseY
        val landscape = getLandscape()
        val view: LandscapeView = landscape.view
        val container = view.landPart.container
        val tmp = Point()
        // The sky horizon level is in landPart container coordinates. It goes through global space
        // into this screen's coordinates.
        tmp.y = view.getSkyHorizonLevel()
        container.localToGlobal(tmp, tmp)
        this.globalToLocal(tmp, tmp)
        val horizonY = tmp.y
        // When the horizon lies below baseY, the area ends at the horizon. Otherwise, or when the
        // horizon is NaN, the full screen height is kept.
        if (!horizonY.isNaN() && baseY < horizonY) {
            h = horizonY - y
        }
        val stage = checkNotNull(this.stage)
        val scale = stage.getUiManager().dpiScale
        val minHeight = 200 * scale
        // The area grows equally above and below to reach the minimum. With dpiScale 2 and h 300,
        // the minimum is 400, so y moves up by 50 and h becomes 400.
        if (h < minHeight) {
            y -= (minHeight - h) / 2
            h = minHeight
        }
        val result = SymbolEmitter(landscapeBundle.getLandscapeContext())
        result.setSymbolName("Heart")
        result.setX(0f)
        result.setY(y)
        result.setWidth(w)
        result.setHeight(h)

        val spriteTree = checkNotNull(EngineRoot.getInstance().coreTexturesRepo.getUiAtlas().spriteTree)

        // Makes the smallest heart 20 dp wide. With dpiScale 2 and a 40 px sprite, minScale is 1
        // and maxScale 2.
        result.setMinScale(20f * scale / (spriteTree.createDisplayObject(result.getSymbolName()) as Sprite).getWidth())
        result.setMaxScale(result.getMinScale() * 2)

        val dark = landscapeContext.lightModel.isDark()
        val alpha = if (dark) 0.15f else 0.45f
        result.setSymbolAlpha(alpha)
        result.setDuration(6000L)
        result.setCount(7)
        return result
    }

    protected fun isPreloaded(): Boolean {
        return preloaded
    }

    protected open fun reloadFragment() {
        // A null fragment is skipped, but a fragment of another type makes the cast throw.
        val fragment = app.getFragment() as MainFragment?
        fragment?.reload()
    }

    fun showText(text: String) {
        // The count rises before start and falls once on finish, so changeEvent fires when the
        // first bubble appears and again after the last one finishes.
        val balloon = createMessageBubble(text)
        balloon.onFinish.once(object : EventListener<Event> {
            override fun onEvent(value: Event) {
                activeTextCount = activeTextCount - 1
            }
        })
        activeTextCount = activeTextCount + 1
        balloon.start()
    }

    open fun updateHudConflict() {
        val landscape = getLandscape()
        // Throws if the landscape has no info yet.
        val info = checkNotNull(landscape.info) { "Required value was null." }
        val level = info.getManifest().getDefaultView().getHudConflictLevel()
        var controlLevel = -1f
        // A manifest level of -1 passes straight through as -1. Otherwise the level maps to screen
        // Y: height 1000, scale 0.5, view height 800, level 100, vectorScale 2 gives 1000 + 0.5 ×
        // (−800 + 200) = 700. The result is truncated by toInt.
        if (level != -1) {
            val view = landscape.view
            val container = view.landPart.container
            controlLevel =
                this.getHeight() + container.scale * (-view.getHeight() + level * view.vectorScale)
        }
        this.hudReadConflict.setLevel(controlLevel.toInt())
    }

    open fun getHudReadConflict(): HudReadConflict {
        return hudReadConflict
    }

    private fun createMessageBubble(text: String): MessageBubble {
        val uiManager = app.getRenderer().getStage().getUiManager()
        val uiStyle = uiManager.getTheme()
        val view = getLandscape().view
        val container = view.landPart.container
        val tmp = tempPoint
        tmp.y = view.getSkyHorizonLevel()
        container.localToGlobal(tmp, tmp)
        globalToLocal(tmp, tmp)
        val horizonY = tmp.y
        val b = MessageBubble(uiStyle, this)
        b.targetX = this.getWidth() / 2
        b.targetY = baseY
        // Targets 20% of the way from baseY to the horizon. baseY 100 and horizon 600 give 200; a
        // NaN horizon keeps baseY.
        if (!horizonY.isNaN() && baseY < horizonY) {
            b.targetY = baseY + (horizonY - baseY) * .2f
        }
        b.setAlignment(MessageBubble.DEFAULT_ALIGNMENT)
        b.setInitialScale(1.2f)
        b.setFinalScale(2.4f)
        b.setLifetime(4000L)
        // These casts throw if the theme stores other types under these keys.
        val alpha = uiManager.getStyle("alpha") as Float
        val color = uiManager.getStyle("color") as Int
        b.textColor = color
        b.textAlpha = alpha
        val textField = b.getTextField()
        textField.setText(text)
        textField.setMaxWidth(600 * uiManager.dpiScale)
        val sky = getLandscape().view.getSkyModel()
        val script = sky.getAlphaAnimator()
        // The sky fades out over 1 s while a bubble shows and fades back over 2 s when it
        // disappears. The restore is skipped if the screen was disposed meanwhile.
        script.setTargetValue(0f)
        script.setDuration(1000L)
        script.start()
        b.onDisappear.once(object : EventListener<Event> {
            override fun onEvent(value: Event) {
                if (isDisposed) return
                val script = sky.getAlphaAnimator()
                script.setTargetValue(1f)
                script.setDuration(2000L)
                script.start()
            }
        })
        return b
    }

    /**
     * Resolved through the renderer on each access; the host and context getters above all go
     * through it.
     */
    val landscapeBundle: LandscapeBundle
        get() {
            return app.getRenderer().getLandscapeBundle()
        }
}
