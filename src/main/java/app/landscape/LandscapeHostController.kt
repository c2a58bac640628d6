/*
 * Connects a LandscapeHost to the current landscape and keeps it updated. attach styles the UI,
 * creates the host and registers listeners. Parallax settings are read off the host thread and
 * then posted to it. Device rotation from the motion controller moves the view while play is on,
 * and pause requests are counted. When the landscape raises "openAlarmClock", the alarm list
 * opens. detach sets released, so queued work stops, and removes what attach added.
 */
package app.landscape

import android.app.Activity
import android.content.Intent
import rs.lib.mp.AppContext
import rs.lib.mp.Logger
import rs.lib.mp.MpCore
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.host.Host
import yo.host.motion.MotionController
import yo.host.settings.general.GeneralSettings
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.gl.stage.LandscapeHost
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeHostEvent
import yo.lib.gl.stage.landscape.MpLandscape
import yo.lib.model.repository.Options
import yo.lib.mp.gl.landscape.context.LandscapeContext

abstract class LandscapeHostController constructor(val context: LandscapeContext) {
    lateinit var host: LandscapeHost
    private var landscape: Landscape? = null
    private var attached = false
    private var pauseCounter = 0
    @JvmField
    protected var released = false
    var motionController: MotionController? = null

    protected abstract fun onParallaxApplied()
    protected abstract fun onLandscapeSwitched()


    open fun attach(landscape: Landscape) {
        attached = true
        // The renderer must be a PixiRenderer with a stage. checkNotNull throws
        // IllegalStateException when the stage is null.
        val uiManager = checkNotNull((context.renderer as PixiRenderer).stage).uiManager
        val uiStyle = LandscapeUiStyle(uiManager)
        uiManager.setStyle(uiStyle)
        context.mediumFontStyle = uiStyle.getMediumFontStyle()
        context.smallFontStyle = uiStyle.getSmallFontStyle()
        host = LandscapeHost(context)
        // Listening before the landscape is set, so the first landscape's host events are heard.
        host.onLandscapeSwitch.add(landscapeSwitchListener)
        host.landscape = landscape
        // The rotation is applied once right away, so the view does not wait for the first motion
        // update.
        if (motionController != null) {
            updateParallaxRotation()
            motionController!!.onUpdate.addListener(motionUpdateListener)
        }
        // Settings are read on the MpCore executor and applied on the host thread; a detach that
        // comes first leaves them unapplied.
        Options.read.onChange.addListener(optionsChangeListener)
        MpCore.getExecutor().execute {
            if (!released) applyParallaxSettings()
        }
    }

    open fun detach() {
        released = true
        // host is lateinit, so reading it before attach would throw. The flag limits listener
        // removal to an attached controller.
        if (attached) {
            host.onLandscapeSwitch.remove(landscapeSwitchListener)
            if (motionController != null) {
                motionController!!.onUpdate.removeListener(motionUpdateListener)
                motionController = null
            }
            if (Options.read.onChange.hasListener(optionsChangeListener)) {
                Options.read.onChange.removeListener(optionsChangeListener)
            }
        }
        // landscape is the landscape whose onHostEvent has hostEventListener. Only
        // landscapeSwitchListener assigns it.
        val mpLandscape = landscape as MpLandscape?
        if (mpLandscape != null) {
            mpLandscape.onHostEvent.remove(hostEventListener)
            landscape = null
        }
    }

    /**
     * Remote config and settings are read on the calling thread, which is the executor or
     * whichever thread fires the options change. The values are captured in locals before posting.
     * Magic parallax needs both the remote flag and the user setting.
     */
    private fun applyParallaxSettings() {
        val hostContext = Host.geti()
        val remoteConfig = hostContext.getRemoteConfig()
        val parallaxEnabled = GeneralSettings.isParallaxEnabled()
        val magicParallax =
            remoteConfig.getBoolean("photo_landscape_magic_parallax") && GeneralSettings.isMagicParallaxEnabled()
        val medMask = remoteConfig.getMedMaskPercent()
        host.threadController.post { // run on the host thread
            val context = host.context
            context!!.setParallaxEnabled(parallaxEnabled)
            context.setMagicParallax(magicParallax)
            context.medMaskPercent = medMask
            onParallaxApplied()
        }
    }

    /**
     * Disabled parallax resets the view to 0,0 even while paused. Enabled parallax with play off
     * leaves the view as it is. Otherwise the controller's x and y are applied.
     */
    private fun updateParallaxRotation() {
        val controller = checkNotNull(motionController)
        val rotation = controller.getRotation()
        if (!host.context!!.isParallaxEnabled()) {
            applyParallaxRotation(0.0f, 0.0f)
            return
        }
        if (!host.isPlay) {
            return
        }
        applyParallaxRotation(rotation.x, rotation.y)
    }

    private val optionsChangeListener = EventListener<Event> { if (released) return@EventListener else applyParallaxSettings() }

    private val motionUpdateListener = EventListener<Event> {
        // Motion updates are posted to the renderer thread, which is where the view's rotation is
        // changed.
        host.context!!.getRendererContext().getThreadController().post { if (!released) updateParallaxRotation() }
    }

    private val hostEventListener = EventListener<Event> { event ->
        val model = event as LandscapeHostEvent
        Logger.log("onLandscapeHostEvent(), e.type=" + model.type)
        val context = AppContext.getInstance().getContext()
        // Any other event type is only logged.
        if (model.type == "openAlarmClock") {
            val intent = Intent(context, AlarmListActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context!!.startActivity(intent)
        }
    }

    /**
     * pauseCounter counts outstanding pause requests. Two requestPause calls and one release
     * leave 1, so play stays off. Must run on the host thread.
     */
    fun releasePause() {
        host.threadController.checkThread()
        pauseCounter--
        Logger.log("releasePause(), pauseCounter=$pauseCounter")
        // The check uses <= rather than ==, so a release without a matching request still turns
        // play on. For example, 0 becomes -1 and play is set true.
        if (pauseCounter <= 0) {
            host.isPlay = true
        }
    }

    fun requestPause() {
        // Starting from -1, this request keeps play on and only brings the counter to 0. A second
        // request is needed to stop play.
        if (pauseCounter >= 0) {
            host.isPlay = false
        }
        pauseCounter++
        Logger.log("requestPause(), pauseCounter=$pauseCounter")
    }

    /**
     * Nothing changes while the view has zero width or runs its own parallax animation.
     * host.landscape must be non-null, or the !! throws.
     */
    fun applyParallaxRotation(x: Float, y: Float) {
        val view =
            host.landscape!!.view
        if (view!!.width == 0f) return
        if (view.isOwnParallaxAnimation()) return
        view.setParallaxRotation(x, y)
    }

    /**
     * The old landscape is unsubscribed before the new one is subscribed, so only the current
     * landscape's events reach hostEventListener. The subclass hook runs last.
     */
    private val landscapeSwitchListener = EventListener<Event> {
        val mpLandscape = landscape as MpLandscape?
        if (mpLandscape != null) {
            mpLandscape.onHostEvent?.remove(hostEventListener)
        }
        landscape = host.landscape
        val mpLandscape2 = landscape as MpLandscape?
        if (mpLandscape2 != null) {
            mpLandscape2.onHostEvent?.add(hostEventListener)
        }
        onLandscapeSwitched()
    }
}
