package yo.app.landscape.screen

import app.landscape.AppLandscapeHostController
import app.landscape.LandscapeHostController
import rs.lib.mp.AppContext
import rs.lib.mp.Logger
import rs.lib.mp.RsError
import rs.lib.mp.pixi.Rectangle
import yo.app.App
import yo.app.landscape.InspectorFolderController
import yo.app.landscape.LandscapeBundle
import yo.host.motion.MotionController
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeRegistry
import yo.lib.mp.gl.landscape.context.LandscapeContext
import kotlin.math.max
import kotlin.math.min

/**
 * The app's landscape screen: the landscape fills it and the HUD sits at its bottom, lowered to the
 * HUD conflict level when that is lower (on screen), and moved below the screen when the display
 * mode is not the normal one (0).
 */
class AppLandscapeScreen(app: App) : LandscapeScreen(app) {
    companion object {
        const val HUD_HEIGHT = 160f
    }

    lateinit var hostController: LandscapeHostController
        private set
    private var motionController: MotionController? = null

    /** Whether the landscape loaded and shows, with [hostController] made. */
    val isShown: Boolean
        get() = ::hostController.isInitialized

    /**
     * Makes, inits and preloads the registry's landscape of [id]; once loaded, the host controller makes
     * the host with it and the screen is preloaded. An unknown id or a bad manifest ends as a failed load.
     */
    fun start(context: LandscapeContext, id: String) {
        val landscape: Landscape
        val load = try {
            landscape = LandscapeRegistry.create(id)
            landscape.createLoadTask(context, LandscapeRegistry.createInfo(id))
        } catch (e: IllegalArgumentException) {
            return Logger.error("landscape not loaded, ${RsError("error", e.message)}")
        }
        load.onFinishCallbackFun = {
            if (!load.isSuccess) Logger.error("landscape not loaded, ${load.error}")
            else if (!isDisposed) show(context, landscape)
        }
        load.start()
    }

    private fun show(context: LandscapeContext, landscape: Landscape) {
        val motion = MotionController(AppContext.get())
        motionController = motion
        val controller = AppLandscapeHostController(context)
        controller.motionController = motion
        hostController = controller
        controller.attach(landscape)
        controller.host.isPlay = true
        // Shown while the activity is paused: it plays from the fragment's resume on.
        if (!app.getFragment().isResumed) controller.requestPause()
        app.getRenderer().setLandscapeBundle(LandscapeBundle(context, controller.host))
        preload()
        // The conflict level's screen y follows the view's size too, which the host's size sets.
        controller.host.onResize.add { updateHudConflict() }
        motion.start()
        invalidate()
    }

    override fun initControllers() {
        hud = Hud()
        addChild(hud)
        getHudReadConflict().onChange.add { invalidate() }
        headerController = HeaderController(this)
        forecastPanelController = ForecastPanelController(this)
        timeBarController = TimeBarController(this)
        infoFlowController = InfoFlowController(this)
        inspectorFolderController = InspectorFolderController(this)
        timeIndicatorController = TimeIndicatorController(this)
        liveButtonController = LiveButtonController(this)
        precipitationChanceController = PrecipitationChanceController(this)
        restoreLandscapeViewButtonController = RestoreLandscapeViewButtonController(this)
        reportWeatherButton = ReportWeatherButton(this)
        refreshSwitchController = RefreshSwitchController(this)
        layerController = LayerController(this)
        alarmPromptController = AlarmPromptController(this)
        modeController = ModeController(this)
    }

    override fun doLayout() {
        super.doLayout()
        layout()
    }

    override fun doValidate() {
        super.doValidate()
        layout()
    }

    private fun layout() {
        if (!isPreloaded()) return
        landscapeBundle.getLandscapeHost().setSize(getWidth(), getHeight())
        val h = getHeight()
        baseY = max(h - HUD_HEIGHT, min(getHudReadConflict().getLevel().toFloat(), h))
        setHudY(if (displayMode == 0) baseY else h)
        // The time bar is the HUD's top quarter; the landscape takes the touches below it.
        timeBarController.getTouchArea().setHitRect(Rectangle(0f, 0f, getWidth(), HUD_HEIGHT / 4))
    }

    override fun doBeforeChildrenDispose() {
        super.doBeforeChildrenDispose()
        motionController?.stop()
        if (::hostController.isInitialized) {
            hostController.detach()
            // The landscape leaves while still on the stage.
            hostController.host.landscape = null
        }
    }
}
