package yo.app.landscape.screen

import app.landscape.AppLandscapeHostController
import app.landscape.LandscapeHostController
import rs.lib.mp.AppContext
import yo.app.App
import yo.app.landscape.InspectorFolderController
import yo.app.landscape.LandscapeBundle
import yo.host.motion.MotionController
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * The app's landscape screen: the landscape fills it and the HUD sits at its bottom, moved below
 * the screen when the display mode is not the normal one (0).
 */
class AppLandscapeScreen(app: App) : LandscapeScreen(app) {
    companion object {
        const val HUD_HEIGHT = 160f
    }

    lateinit var hostController: LandscapeHostController
        private set
    private var motionController: MotionController? = null

    /** Makes the host with [landscape] through the host controller, then preloads the screen. */
    fun start(context: LandscapeContext, landscape: Landscape) {
        val motion = MotionController(AppContext.get())
        motionController = motion
        val controller = AppLandscapeHostController(context)
        controller.hostController = motion
        hostController = controller
        controller.attach(landscape)
        app.getRenderer().setLandscapeBundle(LandscapeBundle(context, controller.host))
        preload()
        motion.start()
    }

    override fun initControllers() {
        hud = Hud()
        addChild(hud)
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
        if (!isPreloaded()) return
        val h = getHeight()
        baseY = h - HUD_HEIGHT
        setHudY(if (displayMode == 0) baseY else h)
    }

    override fun doBeforeChildrenDispose() {
        super.doBeforeChildrenDispose()
        motionController?.stop()
        if (::hostController.isInitialized) hostController.detach()
    }
}
