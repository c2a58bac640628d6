/*
 * Starts MainActivity under Robolectric with a given landscape id and checks AppLandscapeScreen.
 * It covers how the landscape host and HUD sit on the stage, and how display mode, panel swipes
 * and HUD-conflict levels move the HUD. It also covers text bubbles, hearts, pausing, load errors,
 * touches, parallax and host events. setUp registers a bare landscape under "test" and opens it.
 * Time moves only through idle, so animations are checked at chosen moments. tearDown pauses,
 * stops and destroys the activity after each test.
 */
package yo.app.landscape.screen

import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import yo.activity.MainActivity
import yo.activity.MainFragment
import android.hardware.Sensor
import android.view.MotionEvent
import org.json.JSONObject
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSensor
import rs.lib.mp.Environment
import rs.lib.mp.LogBuffer
import java.io.File
import java.nio.file.Files
import rs.lib.mp.MpCore
import rs.lib.mp.pixi.Point
import yo.app.landscape.MessageBubble
import yo.app.landscape.game.Game
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.gl.stage.landscape.LandscapeHostEvent
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeManifest
import yo.lib.model.repository.Options
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeRegistry
import yo.lib.gl.stage.landscape.LandscapeView

@RunWith(RobolectricTestRunner::class)
class LandscapeScreenTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var screen: AppLandscapeScreen

    /**
     * Advances the main looper's clock by ms, 100 by default, and runs every task that falls due
     * in that span.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A landscape whose init creates only a LandscapeView and nothing else.
     */
    private fun sample(): Landscape = object : Landscape() {
        override fun doInit() {
            view = LandscapeView(this)
        }
    }

    @Before
    fun setUp() {
        // Maps the id "test" to a factory for that bare landscape; start() then opens it by id.
        LandscapeRegistry.register("test") { sample() }
        start("test")
    }

    private fun start(landscapeId: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("landscapeId", landscapeId)
        // setup() takes the activity through create, start and resume. Idling 300 ms afterwards
        // gives the landscape time to load and the screen time to appear.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle(300)
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        // Each checkNotNull fails the test at once if the fragment has no app or the renderer has
        // no screen yet.
        screen = checkNotNull(checkNotNull(fragment.app).getRenderer().screen)
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun hudVisible(c: HudController) = c.hudView.isVisible

    @Test
    fun appStartsOnTheLandscapeScreenShowingTheLandscape() {
        val host = screen.landscapeBundle.getLandscapeHost()
        assertSame(screen, host.parent)
        assertSame(screen.stage, screen.parent)
        assertSame(host, screen.getLandscape().parent)
        assertTrue(screen.getLandscape().view.isAttached)
        // The host spans the whole screen width.
        assertEquals(screen.getWidth(), host.getWidth(), 0f)
    }

    @Test
    fun stageIsTheGlViewsSizeWithTheHudAtItsBottom() {
        val view = screen.app.glView
        val stage = checkNotNull(screen.stage)
        assertTrue(view.width > 0 && view.height > 0)
        assertEquals(view.width, stage.width)
        assertEquals(view.height, stage.height)
        // The HUD's bottom edge meets the stage's bottom, so its y is the stage height minus
        // HUD_HEIGHT.
        assertEquals(stage.height.toFloat(), screen.hud.y + AppLandscapeScreen.HUD_HEIGHT, 0f)
        assertEquals(stage.width.toFloat(), screen.landscapeBundle.getLandscapeHost().getWidth(), 0f)
    }

    @Test
    fun preloadBuildsHostTouchCopyrightEventBoxMonitorAndControllers() {
        assertNotNull(screen.landscapeHostTouchController)
        assertFalse(screen.eventBox.isDisposed)
        assertNotNull(screen.nanoMonitor)
        assertTrue(screen.debugPanelController.isStarted && screen.parallaxPanelController.isStarted)
        // Fourteen children are expected on the HUD after preload. Adding or removing a HUD part
        // changes this count.
        assertEquals(14, screen.hud.children.size)
        assertSame(screen, screen.hud.parent)
        assertEquals(screen.getHeight() - AppLandscapeScreen.HUD_HEIGHT, screen.hud.y, 0f)
    }

    @Test
    fun displayModeReachesTheControllersAndMovesTheHudOver250ms() {
        val top = screen.hud.y
        // Display mode 1 hides the live button, info flow, weather report button and inspector
        // folder at once, and turns off inspector swiping. The HUD slides down over 250 ms. At 125
        // ms it lies between its start and the bottom, and by 325 ms it sits at the screen height.
        screen.displayMode = 1
        assertFalse(hudVisible(screen.liveButtonController) || hudVisible(screen.infoFlowController) ||
            hudVisible(screen.reportWeatherButton) || hudVisible(screen.inspectorFolderController))
        assertFalse(screen.inspectorFolderController.isSwipeEnabled())
        idle(125)
        assertTrue(screen.hud.y > top && screen.hud.y < screen.getHeight())
        idle(200)
        assertEquals(screen.getHeight(), screen.hud.y, 0f)
        // Mode 0 shows the time indicator and precipitation chance again at once. 300 ms later the
        // HUD is back at its first y.
        screen.displayMode = 0
        assertTrue(hudVisible(screen.timeIndicatorController) && hudVisible(screen.precipitationChanceController))
        idle(300)
        assertEquals(top, screen.hud.y, 0f)
    }

    @Test
    fun inspectorSwipeOpensAndClosesByPhase() {
        val inspector = screen.inspectorFolderController
        // Opening from phase 0.2 makes the forecast panel and the time-bar touch area
        // non-interactive. Moving to 0.9 then gives a swipe phase of 0.9 - 0.2 = 0.7.
        screen.startPanelInteraction(0.2f, true)
        assertFalse(screen.forecastPanelController.getView().isInteractive || screen.timeBarController.getTouchArea().isInteractive)
        screen.setTimePhase(0.9f)
        assertEquals(0.7f, inspector.getSwipePhase(), 1e-5f)
        // Releasing animates the rest of the way. After 300 ms the inspector is open at phase 1
        // and both panels are interactive again.
        screen.finishPanelInteraction()
        idle(300)
        assertTrue(inspector.view.isOpen())
        assertEquals(1f, inspector.getSwipePhase(), 0f)
        assertTrue(screen.forecastPanelController.getView().isInteractive && screen.timeBarController.getTouchArea().isInteractive)

        // Closing from 0.9 makes the temperature indicator non-expandable. Moving to 0.3 gives a
        // swipe phase of 1 - (0.9 - 0.3) = 0.4, and the release ends with the inspector closed.
        screen.startPanelInteraction(0.9f, false)
        assertFalse(inspector.temperatureIndicator.isExpandable)
        screen.setTimePhase(0.3f)
        assertEquals(0.4f, inspector.getSwipePhase(), 1e-5f)
        screen.finishPanelInteraction()
        idle(300)
        assertFalse(inspector.view.isOpen())
        // Fully past the end: clamped, finished at once.
        screen.startPanelInteraction(0f, true)
        screen.setTimePhase(1.5f)
        assertEquals(1f, inspector.getSwipePhase(), 0f)
        screen.finishPanelInteraction()
        assertTrue(inspector.view.isOpen())
    }

    @Test
    fun hudConflictFollowsLandscapeSwitchesAndTransforms() {
        // The bare landscape sets no conflict level, so the screen reports -1.
        assertEquals(-1, screen.getHudReadConflict().getLevel())
        val next = sample()
        val info = LandscapeInfo("test")
        info.manifest.defaultView.setHudConflictLevel(300)
        next.init(screen.landscapeContext, info)
        // Preloading gets 200 ms of idling before the landscape is put on the host.
        next.createPreloadTask().start()
        idle(200)
        screen.landscapeBundle.getLandscapeHost().landscape = next
        idle()
        val view = next.view
        // The expected level starts at the screen height and moves up by the land container's
        // scale times (view height - 300 × vectorScale). For example, screen 1000, view height
        // 800, scale 1 and vectorScale 1 give 1000 + (-800 + 300) = 500.
        fun expected() = (screen.getHeight() + view.landPart.container.scale * (-view.height + 300 * view.vectorScale)).toInt()
        assertEquals(expected(), screen.getHudReadConflict().getLevel())
        // A taller view plus a parallax rotation changes the land transform, and the reported
        // level must follow it.
        view.height = view.height + 100f
        view.setParallaxRotation(0f, 0f)
        assertEquals(expected(), screen.getHudReadConflict().getLevel())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun hudConflictLevelOfAPhotoLandscapesManifestLowersTheHud() {
        // The activity from setUp is closed first, because this test opens its own.
        tearDown()
        val dir = Files.createTempDirectory("hud").toFile()
        // The photo landscape is built in a temp folder from the stub lake photo and mask. The
        // folder's path then serves as the landscape id.
        for (f in listOf("photo.jpg", "mask.png")) File("stubs/data/card/landscape/photo_lake", f).copyTo(File(dir, f))
        // The manifest as the photo editor saves it.
        File(dir, "manifest.json").writeText(LandscapeManifest().also { it.defaultView.hudConflictLevel = 5 }.toJson())
        start(dir.path)
        // hostController throws until the photo landscape is up, so this polls up to 300 times,
        // idling 10 ms and sleeping 10 ms each round.
        for (i in 0 until 300) {
            if (runCatching { screen.hostController }.isSuccess) break
            idle(10)
            Thread.sleep(10)
        }
        idle(300)
        val view = screen.getLandscape().view
        val level = (screen.getHeight() + view.landPart.container.scale * (-view.height + 5 * view.vectorScale)).toInt()
        // With level 5 the conflict line sits near the view's bottom. The HUD's y moves to it,
        // below its usual place at height minus HUD_HEIGHT.
        assertEquals(level, screen.getHudReadConflict().getLevel())
        assertEquals(level.toFloat(), screen.hud.y, 0f)
        assertTrue(screen.hud.y > screen.getHeight() - AppLandscapeScreen.HUD_HEIGHT)
    }

    @Test
    fun showTextShowsABubbleAndFadesTheSkyOutAndBack() {
        var changes = 0
        // Counts changeEvent dispatches; two are expected over the bubble's life.
        screen.changeEvent.add { changes++ }
        val sky = screen.getLandscape().view.getSkyModel()
        screen.showText("Hello")
        assertTrue(screen.hasActiveText())
        val bubble = screen.children.filterIsInstance<MessageBubble>().single()
        assertEquals("Hello", bubble.getTextField().getText())
        // By 1.1 s the sky has faded fully out. The bubble is gone by 4.6 s, and 2.1 s after that
        // the sky is back at alpha 1.
        idle(1100)
        assertEquals(0f, sky.alpha, 0f)
        idle(3500)
        assertFalse(screen.hasActiveText())
        assertTrue(screen.children.none { it is MessageBubble })
        assertEquals(2, changes)
        idle(2100)
        assertEquals(1f, sky.alpha, 0f)
    }

    @Test
    fun heartEmitterIsSizedAboveTheHorizon() {
        screen.baseY = 0f
        val hearts = screen.createHeartView()
        val view = screen.getLandscape().view
        // The horizon's y on the stage, taken from the sky horizon level in the land container's
        // coordinates.
        val horizon = view.landPart.container.localToGlobal(Point(0f, view.skyHorizonLevel), Point()).y
        val scale = screen.stage!!.getUiManager().dpiScale
        assertEquals("Heart", hearts.getSymbolName())
        assertEquals(screen.getWidth(), hearts.getWidth(), 0f)
        // The emitter's height is the horizon y, but at least 200 × dpiScale. For example, horizon
        // 150 with dpiScale 2 gives 400. minScale is 20 × dpiScale / 40, so dpiScale 2 gives 1.
        assertEquals(maxOf(horizon, 200 * scale), hearts.getHeight(), 1e-3f)
        assertEquals(20 * scale / 40f, hearts.getMinScale(), 1e-5f)
    }

    @Test
    fun heartsShowCountSymbolsInTheirRectEachLivingTheDuration() {
        val hearts = screen.createHeartView()
        screen.addChild(hearts)
        idle()
        val first = hearts.children.toList()
        // Once on the screen and idled 100 ms, the emitter holds seven hearts.
        assertEquals(7, first.size)
        // Heart alpha follows the light model: 0.15 when it is dark, 0.45 otherwise.
        val alpha = if (screen.landscapeContext.lightModel.isDark()) 0.15f else 0.45f
        for (h in first) {
            assertTrue(h.x in 0f..hearts.getWidth() && h.y in 0f..hearts.getHeight() && h.alpha == alpha)
            // Each heart's scale lies between minScale and twice minScale.
            assertTrue(h.scale in hearts.getMinScale()..hearts.getMinScale() * 2)
        }
        // After 6 s every first heart is disposed and removed, and seven new ones have taken their
        // places.
        idle(6000)
        assertEquals(7, hearts.children.size)
        assertTrue(first.all { it.isDisposed && it !in hearts.children })
        // Removing the emitter from the screen clears its hearts.
        screen.removeChild(hearts)
        assertEquals(0, hearts.children.size)
    }

    @Test
    fun pausingTheActivityPausesTheLandscapeUntilItResumes() {
        // Pausing the activity stops landscape play, and resuming starts it again.
        controller.pause()
        assertFalse(screen.getLandscape().isPlay)
        controller.resume()
        assertTrue(screen.getLandscape().isPlay)
    }

    @Test
    fun unknownIdsAndABrokenManifestEndInTheLoadErrorWithTheActivityUp() {
        val broken = Files.createTempDirectory("broken").toFile()
        File("stubs/data/card/landscape/photo_lake").copyRecursively(broken, true)
        File(broken, "manifest.json").writeText("{ broken")
        // Each of these ids must fail to load without finishing the activity or showing the
        // screen.
        for (id in listOf("nosuch", "oceanx", "landscape/winter", broken.path)) {
            val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("landscapeId", id)
            val other = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            idle(300)
            val fragment = other.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            assertFalse(id, other.get().isFinishing || checkNotNull(checkNotNull(fragment.app).getRenderer().screen).isShown)
            // The last error log line must name the failing id, or say "Bad manifest" for the
            // broken folder.
            val error = LogBuffer.text.lines().last { it.startsWith("E/yo:") }
            assertTrue(error, error.startsWith("E/yo: landscape not loaded, RsError(error, ") &&
                error.contains(if (id == broken.path) "Bad manifest" else "id=$id"))
            other.pause().stop().destroy()
        }
    }

    @Test
    fun gameCanBeAddedAndRemoved() {
        val game = Game()
        screen.addGame(game)
        assertSame(screen, game.parent)
        screen.removeGame()
        assertEquals(null, game.parent)
    }

    @Test
    fun doubleTouchOpensTheDebugActionInDebugBuildsOnly() {
        val view = screen.app.glView
        fun doubleTouch() {
            // Two down-up pairs 100 ms apart at the same spot make the double touch. The 100 ms
            // idle afterwards lets the gesture be handled.
            for (t in listOf(0L, 100L)) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50f, 50f, 0))
            }
            idle(100)
        }
        // Environment.isDebug is global state; it is set back to false at the end.
        Environment.isDebug = false
        doubleTouch()
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        Environment.isDebug = true
        doubleTouch()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        Environment.isDebug = false
    }

    @Test
    fun parallaxSettingsAndMotionRotationReachTheView() {
        val context = screen.landscapeContext
        val view = screen.getLandscape().view
        view.setLandParallaxRadiusVector(10f, 20f)
        val motion = checkNotNull(screen.hostController.motionController)
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        fun rotate(v: FloatArray) {
            motion.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(v).setTimestamp(1L).build())
            idle()
        }
        // A rotation-vector reading. The land parallax vector becomes the radius vector times the
        // rotation, that is 10 × r.x and 20 × r.y.
        rotate(floatArrayOf(0.1f, 0.2f, 0f, 0.97f))
        val r = motion.getRotation()
        assertEquals(10f * r.x, view.landParallaxVector.x, 1e-4f)
        assertEquals(20f * r.y, view.landParallaxVector.y, 1e-4f)

        // Turns general.parallax off and invalidates the options. The test then waits on an empty
        // task on MpCore's executor and idles, giving the change time to reach the landscape
        // context.
        Options.getWrite().json.put("general", JSONObject().put("parallax", false))
        Options.getWrite().invalidate()
        MpCore.getExecutor().submit {}.get()
        idle()
        assertFalse(context.isParallaxEnabled())
        rotate(floatArrayOf(0.3f, 0.1f, 0f, 0.95f))
        // With parallax off, a rotation leaves the land vector at 0.
        assertEquals(0f, view.landParallaxVector.x, 0f)
        // An update still queued when the controller detaches is dropped.
        motion.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0.1f, 0.2f, 0f, 0.97f)).setTimestamp(2L).build())
        // No assertion follows: the test passes as long as idling after the detach raises nothing.
        screen.hostController.detach()
        idle()
    }

    @Test
    fun pauseRequestsNest() {
        val host = screen.hostController.host
        // Two requestPause calls need two releasePause calls before play resumes. After only one
        // release the host stays paused.
        host.isPlay = true
        screen.hostController.requestPause()
        screen.hostController.requestPause()
        screen.hostController.releasePause()
        assertFalse(host.isPlay)
        screen.hostController.releasePause()
        assertTrue(host.isPlay)
    }

    @Test
    fun openAlarmClockHostEventOpensTheAlarmList() {
        // The "openAlarmClock" host event starts AlarmListActivity with the CLEAR_TOP and NEW_TASK
        // flags.
        screen.getLandscape().dispatchHostEvent(LandscapeHostEvent("openAlarmClock"))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AlarmListActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
    }
}
